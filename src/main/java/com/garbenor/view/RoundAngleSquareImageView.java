package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RoundAngleImageView as high as it is wide.
 */
public class RoundAngleSquareImageView extends RoundAngleImageView{

	public RoundAngleSquareImageView(Context context) {
		super(context);
	}

	public RoundAngleSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
