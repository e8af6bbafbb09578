/*
 * Collects one row's swipe menu items in insertion order, tagged with the row's adapter view type;
 * getMenuItems returns the live list itself.
 */
package brateto.com.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final int mViewType;
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(int viewType) {
		mViewType = viewType;
	}

	public int getViewType() {
		return mViewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
