/*
 * Shows a swipeable instruction pager whose pages come from TestFragmentAdapter, with a circle
 * indicator bound to the pager. Page changes reach this class through a listener registered on the
 * indicator. That listener shows or hides the skip button and records the current page. Pressing
 * skip jumps straight to the last page.
 */
package brateto.com;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import brateto.harimu.harimulibrary.CirclePageIndicator;
import brateto.harimu.harimulibrary.PageIndicator;

public class ActivityInstruction extends FragmentActivity {

	TestFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;

	Button skip_btn;
	/**
	 * Index of the most recently selected page; it starts at 0 and is written only by
	 * onPageSelected.
	 */
	int curent_page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_instruction);

		init();
	}

	private void init() {

		skip_btn = (Button) findViewById(R.id.skip_btn);

		mAdapter = new TestFragmentAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// Registered after setViewPager, so the indicator is already bound to the pager when the
		// listener is attached.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			int c_state;
			float offset;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The offset is only recorded while the page is dragged or idle, never while it
				// settles.
				if (c_state != ViewPager.SCROLL_STATE_SETTLING) {
					offset = positionOffset;
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Visibility is reset to VISIBLE first, so swiping back from the last page brings
				// the button back.
				skip_btn.setVisibility(Button.VISIBLE);
				// the skip button is hidden on the last page
				if (position == mAdapter.getCount() - 1)
					skip_btn.setVisibility(Button.GONE);
				curent_page = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Saved so onPageScrolled can tell when the pager is settling.
				c_state = state;
			}
		});

		skip_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Target index is getCount() - 1; with the default count of 5 that is index 4, the
				// sign-up fragment.
				mIndicator.setCurrentItem(mAdapter.getCount() - 1);
			}
		});

	}

}
