/*
 * Each touch-down starts a new subpath and a new stroke entry, and move and up events extend both.
 * The drawn Path and the text therefore stay in step until clear() resets both. Coordinates are
 * truncated to whole pixels.
 */
package com.lantafen.enagic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: draws the finger's strokes and keeps them as text, the points of a stroke as
 * "x,y" joined by spaces and the strokes joined by ";".
 */
public class SignView extends View {

	private Path path = new Path();
	private Paint paint = new Paint();
	private StringBuilder strokes = new StringBuilder();

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.sign_ink));
		paint.setStyle(Paint.Style.STROKE);
		// 4 density-independent pixels converted to pixels, e.g. 8px at density 2.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setAntiAlias(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			// Example: down at 10,20, a move to 12,25 and up at 12,25, then a second stroke
			// starting at 40,40, give "10,20 12,25 12,25;40,40".
			strokes.append(strokes.length() > 0 ? ";" : "").append(x).append(',').append(y);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			strokes.append(' ').append(x).append(',').append(y);
			break;
		// Other actions, such as a cancel, record nothing and are not consumed.
		default:
			return false;
		}
		invalidate();
		// Returning true for the touch-down is what lets the view receive the later move and up
		// events of the same gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	public void clear() {
		path.reset();
		strokes.setLength(0);
		invalidate();
	}

	public boolean isEmpty() {
		return strokes.length() == 0;
	}

	public String getStrokes() {
		return strokes.toString();
	}
}
