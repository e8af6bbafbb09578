/*
 * Wraps a scrollable child view built by the subclass and lets the user drag it down while it is
 * at its top, or up while it is at its bottom. onInterceptTouchEvent watches each gesture, and
 * once it decides a pull has begun it takes the rest of the events. onTouchEvent then moves the
 * child by half the drag. On release or cancel the child snaps back, and a drag that reached the
 * threshold triggers the matching listener call.
 */
package brateto.harimu.pullrefresh.library.library.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final int mSlop, mThreshold;
	private OnRefreshListener2<T> mListener;
	private float mDownX, mDownY;
	// 1 = pulling down at the top, -1 = pulling up at the bottom, 0 = not pulling
	private int mPull;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);
		// The child is built from this layout's own attributes, so without this it would carry the
		// same id as the layout.
		mRefreshableView.setId(View.NO_ID);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setPadding(0, 0, 0, 0);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A pull must reach 64dp to count, for example 128px at density 2.
		mThreshold = (int) (64 * getResources().getDisplayMetrics().density);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mPull = 0;
		mRefreshableView.setTranslationY(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPull = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPull == 0) {
			float dy = ev.getY() - mDownY;
			// A pull starts only when the vertical move passes the touch slop and is larger than
			// the horizontal one. A downward drag becomes 1 only if the child cannot scroll up any
			// further, and an upward drag becomes -1 only if it cannot scroll down.
			if (Math.abs(dy) > mSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX))
				mPull = dy > 0 ? (mRefreshableView.canScrollVertically(-1) ? 0 : 1)
						: (mRefreshableView.canScrollVertically(1) ? 0 : -1);
		}
		// Returning true takes the following events away from the child, so onTouchEvent handles
		// the rest of the gesture.
		return mPull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPull == 0)
			return false;
		// The drag is clamped to the pull's direction, so moving back past the start gives 0
		// rather than the opposite offset.
		float dy = mPull > 0 ? Math.max(ev.getY() - mDownY, 0) : Math.min(ev.getY() - mDownY, 0);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mRefreshableView.setTranslationY(dy / 2);
			break;
		case MotionEvent.ACTION_UP:
			// The direction is saved first because onRefreshComplete resets mPull to 0.
			int pull = mPull;
			onRefreshComplete();
			// Measured on the clamped drag: at density 2, a 150px pull-down reaches the 128px
			// threshold, while 100px only springs back.
			if (mListener != null && Math.abs(dy) >= mThreshold) {
				if (pull > 0)
					mListener.onPullDownToRefresh(this);
				else
					mListener.onPullUpToRefresh(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			break;
		}
		return true;
	}
}
