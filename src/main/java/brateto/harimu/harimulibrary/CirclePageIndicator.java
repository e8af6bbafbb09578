/*
 * Draws a row of small circles, one for each page of the bound ViewPager, and marks the current
 * page with a filled circle. setViewPager registers this view as the pager's page-change listener.
 * Page selections then update mCurrentPage and trigger a redraw, and each pager event is passed on
 * to the listener given to setOnPageChangeListener. The page count is read from the pager's
 * adapter on every draw, so notifyDataSetChanged only has to invalidate.
 */
package brateto.harimu.harimulibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the bound ViewPager, the current one filled dark grey and the others light grey
 * rings, so both show on a white background; forwards the pager's events.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4dp in pixels. At density 2 it is 8px, and the stroke is a third of that,
		// about 2.67px.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaint.setStrokeWidth(mRadius / 3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent's spec. The wanted height is one diameter plus the stroke plus
		// vertical padding, so at density 2 it is 16 + 2.67, truncated to 18px, which resolveSize
		// may still shrink.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (mRadius * 2 + mPaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		float step = mRadius * 3;
		// Centres the row, with centres three radii apart. With radius 8, three pages and width
		// 200, x is (200 - 48) / 2 = 76, and the circles sit at 76, 100 and 124. With no pager or
		// adapter the count is 0 and the loop draws nothing.
		float x = (getWidth() - step * (count - 1)) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// One Paint is shared by all circles, so style and colour are set again for every
			// circle.
			mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
			mPaint.setColor(i == mCurrentPage ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(x + i * step, y, mRadius, mPaint);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// From here on, pager events reach this view first. Other code gets them through this
		// class's setOnPageChangeListener, which receives the forwarded calls.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// mViewPager is dereferenced here, so setViewPager must have been called first.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Only a completed selection moves the highlight; scroll offsets are forwarded without
		// redrawing.
		mCurrentPage = position;
		invalidate();
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
