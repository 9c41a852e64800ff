/*
 * Keeps the width from normal measurement and derives the height from it.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height is its width times the rate (1, a square, by default).
 */
public class SquareImageView extends ImageView {
	
	private float mRate = 1;

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setRate(float rate) {
		mRate = rate;
		// requestLayout makes the new rate take effect on the next measure instead of waiting for
		// an unrelated layout pass.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// The height spec is ignored. For example, width 300 at rate 0.75 gives height 225, and
		// the cast truncates any fraction.
		setMeasuredDimension(width, (int) (width * mRate));
	}
}
