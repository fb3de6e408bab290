/*
 * Shrinks the text one pixel at a time, starting from the size set at inflation, until it fits the
 * width inside the padding. This runs again whenever the width or the text changes.
 */
package com.lantafen.enagic;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the text fits its width.
 */
public class FontFitTextView extends TextView {

	private float maxTextSize;

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The inflated size is kept as the upper bound, so a shorter text can grow back after a
		// long one has shrunk the view.
		maxTextSize = getTextSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitText(w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText(getWidth());
	}

	private void fitText(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		// Before layout the width is 0, so nothing is measured; this also covers text set while
		// the superclass constructor runs.
		if (available <= 0) {
			return;
		}
		// A copy of the paint is measured, so the view's own size changes only once, at the end.
		Paint paint = new Paint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		// Example: 300px of text at 40px with 200px free, width scaling with size, stops at 26px
		// (195px); the loop never goes below 1.
		while (size > 1 && paint.measureText(getText().toString()) > available) {
			size--;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
