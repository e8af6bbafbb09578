/*
 * Builds one bold text tab per pager page inside a horizontal LinearLayout strip, and draws a 3 dp
 * indicator bar under the current tab from the strip's dispatchDraw. The pager's scroll callbacks
 * update a shared position and offset. These move the bar between neighbouring tabs and scroll
 * this view to keep the tab centred, and the callbacks are then forwarded to the listener set
 * here. setDistributeEvenly must be called before setViewPager, because tabs get their layout
 * params only when they are built.
 */
package brateto.com.slidetapbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of title tabs for a ViewPager with a strip under the selected tab that follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Lets callers pick the bar colour for each selected position; without one the bar uses a
	 * fixed blue.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private final LinearLayout mTabStrip;
	private final Paint mPaint = new Paint();
	private final float mDensity;
	private boolean mDistributeEvenly;
	private TabColorizer mTabColorizer;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * mPosition is the tab the bar starts from and mOffset is the fraction of the way to the next
	 * tab, 0 to 1. moveTo writes both and dispatchDraw reads them; mScrollState is the last state
	 * the pager reported.
	 */
	private int mPosition, mScrollState;
	private float mOffset;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		setHorizontalScrollBarEnabled(false);
		// Fill-viewport stretches the strip to the full width when the tabs are narrower than the
		// view, which even distribution depends on.
		setFillViewport(true);
		mTabStrip = new LinearLayout(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				View tab = getChildAt(mPosition);
				if (tab == null)
					return;
				float left = tab.getLeft(), right = tab.getRight();
				View next = getChildAt(mPosition + 1);
				// With the current tab spanning 0 to 100, the next spanning 100 to 250 and an
				// offset of 0.4, the bar's left edge is 40 and its right edge is 160.
				if (next != null && mOffset > 0) {
					left += mOffset * (next.getLeft() - left);
					right += mOffset * (next.getRight() - right);
				}
				mPaint.setColor(mTabColorizer != null ? mTabColorizer.getIndicatorColor(mPosition) : 0xFF33B5E5);
				// The bar is 3 dp tall at the bottom of the strip, for example 6 px at density 2.
				canvas.drawRect(left, getHeight() - 3 * mDensity, right, getHeight(), mPaint);
			}
		};
		addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabColorizer = tabColorizer;
		// Redraws the strip so the bar picks up the new colour.
		mTabStrip.invalidate();
	}

	/**
	 * Register a listener here rather than on the pager, because setViewPager replaces the pager's
	 * listener with its own.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setViewPager(final ViewPager viewPager) {
		// Clearing the old tabs lets setViewPager be called again for another adapter.
		mTabStrip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int pad = (int) (12 * mDensity);
		// The pager must already have its adapter, because one tab is made per page from its count
		// and titles.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setPadding(pad, pad, pad, pad);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			// Even mode gives each tab width 0 with weight 1 so the tabs share the width equally;
			// otherwise each tab is as wide as its text and padding.
			mTabStrip.addView(tab, mDistributeEvenly ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		mPosition = viewPager.getCurrentItem();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				moveTo(position, positionOffset);
				if (mListener != null)
					mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				// An idle selection jumps the bar straight to the page; during a drag or settle,
				// onPageScrolled places it instead.
				if (mScrollState == ViewPager.SCROLL_STATE_IDLE)
					moveTo(position, 0);
				if (mListener != null)
					mListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mScrollState = state;
				if (mListener != null)
					mListener.onPageScrollStateChanged(state);
			}
		});
	}

	private void moveTo(int position, float offset) {
		mPosition = position;
		mOffset = offset;
		mTabStrip.invalidate();
		View tab = mTabStrip.getChildAt(position);
		if (tab != null)
			scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
	}
}
