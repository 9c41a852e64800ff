/*
 * Changes only how the height is measured; width handling and everything else stay with GridView.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures to the full height of its rows, so that it shows every cell inside a
 * scrolling parent.
 */
public class GridViewEx extends GridView {

	public GridViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in its top two bits, so a size must fit in 30 bits. AT_MOST
		// with the largest such size lets the grid take the full height of all its rows instead of
		// scrolling.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
