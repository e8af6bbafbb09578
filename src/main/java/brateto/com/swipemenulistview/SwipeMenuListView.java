/*
 * Wraps the caller's adapter so that each row view becomes content followed by a menu strip. The
 * strip's buttons are rebuilt from the SwipeMenuCreator on every getView, and the strip is visible
 * only for the row at mOpenPosition. Touch handling runs in both onInterceptTouchEvent and
 * onTouchEvent. Once a move passes the touch slop and is more horizontal than vertical, the list's
 * own gesture is cancelled and the direction decides the open row. Every change of the open row
 * redraws all rows through invalidateViews.
 */
package brateto.com.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Each adapter row is wrapped in a horizontal LinearLayout [row | menu strip]; a leftward swipe on a
 * row shows its strip, a rightward swipe hides it.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int mSlop;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * At most one row is open at a time; INVALID_POSITION means none is open.
	 */
	private int mOpenPosition = INVALID_POSITION;
	private int mDownPosition;
	private float mDownX, mDownY;
	private boolean mSwiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
		// Rebuilds the visible rows so the new menus appear at once.
		invalidateViews();
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	private void setOpenPosition(int position) {
		mOpenPosition = position;
		invalidateViews();
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// A new adapter starts with no row open.
		mOpenPosition = INVALID_POSITION;
		super.setAdapter(adapter == null ? null : new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				// Registering observers on the wrapped adapter lets its change notifications
				// refresh this list.
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = (LinearLayout) convertView;
				if (row == null) {
					row = new LinearLayout(getContext());
					// A new row starts with only the strip; the content view is inserted in front
					// of it below.
					row.addView(new LinearLayout(getContext()), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				}
				// A recycled row, which has two children, hands its old content view back to the
				// adapter for reuse; a new row passes null.
				View content = adapter.getView(position, row.getChildCount() > 1 ? row.getChildAt(0) : null, parent);
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				// Content without LinearLayout params gets width 0 and weight 1 so that it fills
				// the space beside the strip, keeping any height it already had (48 px stays 48
				// px). Params that are already LinearLayout ones are kept as they are.
				if (!(lp instanceof LinearLayout.LayoutParams))
					content.setLayoutParams(new LinearLayout.LayoutParams(0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1));
				// If the adapter returned a different view, the old content is swapped out, and
				// the strip stays at index 1.
				if (row.getChildAt(0) != content) {
					if (row.getChildCount() > 1)
						row.removeViewAt(0);
					row.addView(content, 0);
				}
				LinearLayout strip = (LinearLayout) row.getChildAt(1);
				// Emptied every time because a recycled row may still hold the buttons of another
				// position.
				strip.removeAllViews();
				strip.setVisibility(position == mOpenPosition ? VISIBLE : GONE);
				// Without a creator the strip stays empty.
				if (mMenuCreator == null)
					return row;
				// A new SwipeMenu is built on each getView call, carrying this row's view type.
				final SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
				mMenuCreator.create(menu);
				for (int i = 0; i < menu.getMenuItems().size(); i++) {
					SwipeMenuItem item = menu.getMenuItems().get(i);
					TextView tv = new TextView(getContext());
					tv.setText(item.title);
					tv.setTextSize(item.titleSize);
					tv.setTextColor(item.titleColor);
					tv.setBackground(item.background);
					tv.setGravity(Gravity.CENTER);
					// Copied into finals so that each listener reports its own row and button
					// index.
					final int pos = position, index = i;
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The menu closes before the listener runs, and the listener's boolean
							// result is not used.
							setOpenPosition(INVALID_POSITION);
							if (mOnMenuItemClickListener != null)
								mOnMenuItemClickListener.onMenuItemClick(pos, menu, index);
						}
					});
					tv.setFocusable(false);
					strip.addView(tv, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
				}
				return row;
			}
		});
	}

	// Returns true once the gesture has turned into a horizontal swipe on a row.
	private boolean swipe(MotionEvent ev) {
		// A down records the start point and row and clears the swipe flag. A down outside any row
		// gives INVALID_POSITION, which blocks swiping for the whole gesture.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mSwiping = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mSwiping && mDownPosition != INVALID_POSITION) {
			float dx = ev.getX() - mDownX;
			// With a 16 px slop, a move of dx -40 and dy 10 starts a swipe; dx 12, or dx 30 with
			// dy 35, does not.
			if (Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				// A copy of this event marked ACTION_CANCEL ends ListView's own press, scroll or
				// click tracking for this gesture; the copy is recycled afterwards.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				// A leftward move opens the touched row and replaces any other open row; a
				// rightward move closes whichever row is open, even a different one.
				setOpenPosition(dx < 0 ? mDownPosition : INVALID_POSITION);
			}
		}
		// Stays true until the next down, so every later event of the gesture is consumed here.
		return mSwiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting sees events headed for a child, and returning true takes the gesture from
		// it. When onTouchEvent then sees the same down again, it only records the same start
		// point a second time.
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}
}
