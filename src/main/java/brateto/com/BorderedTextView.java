/*
 * Paints a white outline along the view's edges after the normal text drawing, with a stroke two
 * density-independent pixels wide.
 */
package brateto.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with a thin white border around it.
 */
public class BorderedTextView extends TextView {
	private final Paint paint = new Paint();

	public BorderedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing at half the stroke width from each edge keeps the whole stroke inside the view;
		// at density 3 the 6 px stroke is centred 3 px in.
		float half = paint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
	}
}
