package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.utils.SystemUtils;

/**
 * A row of dots, one per page; the current page's dot has the select colour.
 */
public class PageIndicator extends View{

	private int 			mPageCount;
	private int 			mPageCurrent;
	private int 			mSelectColor = Color.WHITE;
	private int 			mNormalColor = Color.GRAY;
	private final int 		mRadius;
	private final int 		mSpace;
	private final Paint 	mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = SystemUtils.dipToPixel(context, 3);
		mSpace = SystemUtils.dipToPixel(context, 8);
	}

	public void setPageCount(int count){
		mPageCount = count;
		requestLayout();
		invalidate();
	}

	public void setPageCurrent(int current){
		mPageCurrent = current;
		invalidate();
	}

	public void setSelectColor(int argb){
		mSelectColor = argb;
		invalidate();
	}

	public void setNormalColor(int argb){
		mNormalColor = argb;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight() + Math.max(0, mPageCount * 2 * mRadius + (mPageCount - 1) * mSpace);
		int height = getPaddingTop() + getPaddingBottom() + 2 * mRadius;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(mPageCount <= 0){
			return;
		}
		int total = mPageCount * 2 * mRadius + (mPageCount - 1) * mSpace;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f + mRadius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for(int i = 0; i < mPageCount; ++i){
			mPaint.setColor(i == mPageCurrent ? mSelectColor : mNormalColor);
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += 2 * mRadius + mSpace;
		}
	}
}
