/*
 * Gives an icon resource id for each page index, together with the page count.
 */
package brateto.harimu.harimulibrary;

public interface IconPagerAdapter {
	int getIconResId(int index);
	
	int getCount();
}
