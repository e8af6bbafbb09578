/*
 * Holds a photo entry with an int id and a url, and is_favor starts false.
 */
package brateto.com.service;

public class PhotoItem {
	public int id;
	public String url;
    public boolean is_favor = false;
}
