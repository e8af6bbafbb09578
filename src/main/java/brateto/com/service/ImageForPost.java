/*
 * Holds one image chosen for a post, and both flags start false.
 */
package brateto.com.service;

public class ImageForPost {
	public String image_url;
	public String description;
	public String category;
	public boolean is_camera = false;
    public boolean is_there = false;
}
