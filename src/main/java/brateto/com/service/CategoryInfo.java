/*
 * Holds one category's id, name and count, all as strings.
 */
package brateto.com.service;

public class CategoryInfo {
	public String id;
	public String name;
	public String count;
}
