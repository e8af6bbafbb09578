/*
 * A page-change listener that is bound to a ViewPager, optionally at a starting item, and can then
 * be moved, given another listener or refreshed.
 */
package brateto.harimu.harimulibrary;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	void setViewPager(ViewPager view);
	
	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	void notifyDataSetChanged();

}
