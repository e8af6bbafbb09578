/*
 * Passes every touch event to a GestureDetector and sorts a fling by its larger axis into one of
 * four swipe callbacks that subclasses override; each of the four returns false unless overridden.
 */
package brateto.com;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports flings as swipes. Touches are still passed on to the view (onTouch returns false).
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Without a starting event there is no distance to measure, so no swipe is reported.
			if (e1 == null)
				return false;
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			if (Math.abs(diffX) > Math.abs(diffY)) {
				// A fling 150 px to the right at 500 px/s passes both 100 limits and calls
				// onSwipeRight; a move that is mostly vertical is judged only on its Y distance
				// and Y speed.
				if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
					return diffX > 0 ? onSwipeRight() : onSwipeLeft();
			} else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
				return diffY > 0 ? onSwipeBottom() : onSwipeTop();
			}
			return false;
		}
	});

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return false;
	}

	public boolean onSwipeTop() {
		return false;
	}

	public boolean onSwipeRight() {
		return false;
	}

	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeBottom() {
		return false;
	}
}
