/*
 * Holds one language entry, whose name and code start empty and which starts unselected.
 */
package brateto.com.service;

public class LanguageTranslate {
	public String language_name = "";
	public String language_code = "";
	public boolean is_sel = false;
}
