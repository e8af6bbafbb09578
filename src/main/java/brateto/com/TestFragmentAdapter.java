/*
 * Supplies the instruction pages for ActivityInstruction's pager: four information fragments
 * followed by a sign-up fragment. All five are created once in the constructor and returned by
 * position. CONTENT provides both each fragment's argument and the page titles.
 */
package brateto.com;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import brateto.com.com.start.instruction.FragmentFour;
import brateto.com.com.start.instruction.FragmentOne;
import brateto.com.com.start.instruction.FragmentSign;
import brateto.com.com.start.instruction.FragmentThree;
import brateto.com.com.start.instruction.FragmentTwo;

class TestFragmentAdapter extends FragmentPagerAdapter {
	protected static final String[] CONTENT = new String[] { "one", "two", "three","four","five" };


	/**
	 * Starts at 5 and can be changed by setCount. Positions above 4 wrap back to the start, so
	 * with a count of 10, position 6 maps to index 1 and returns FragmentTwo and title "two".
	 */
	private int mCount = CONTENT.length;
	ArrayList<Fragment> flist = new ArrayList<Fragment>();

	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);

		flist.add(FragmentOne.newInstance(CONTENT[0]));
		flist.add(FragmentTwo.newInstance(CONTENT[1]));
		flist.add(FragmentThree.newInstance(CONTENT[2]));
		flist.add(FragmentFour.newInstance(CONTENT[3]));
		flist.add(FragmentSign.newInstance(CONTENT[4]));
	}

	@Override
	public Fragment getItem(int position) {

		// The modulo keeps the index inside the five stored fragments whatever mCount is.
		return flist.get(position % flist.size());
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position % CONTENT.length];
	}

	public void setCount(int count) {
		// Counts outside 1..10 are ignored with no error; a valid change calls
		// notifyDataSetChanged so the pager picks up the new size.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
