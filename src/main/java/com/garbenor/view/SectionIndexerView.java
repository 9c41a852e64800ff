/*
 * Draws a column of section labels, each in an equal slice of the padded height, and turns touches
 * into slice indexes. onMeasure takes the width from the widest label, onDraw centres each label
 * in its slice, and onTouchEvent maps the finger's y to the same slices; drawing and hit testing
 * agree because both divide the padded height by the count. mCurrentIndex remembers the last
 * reported slice, so a drag reports each change once, and it resets to -1 when the touch ends.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A side bar of section names (e.g. letters) from top to bottom. Touching one shows it in the
 * prompt TextView (hidden again when the finger is lifted) and reports its index.
 */
public class SectionIndexerView extends View{

	public static interface OnSectionListener{
		public void onSectionSelected(SectionIndexerView view, int sectionIndex);
	}

	private List<String> 		mSections = new ArrayList<String>();
	private TextView 			mTextViewPrompt;
	private OnSectionListener 	mOnSectionListener;
	private final Paint 		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no touch in progress; no real index equals it, so the first touch always reports.
	 */
	private int 				mCurrentIndex = -1;

	public SectionIndexerView(Context context) {
		super(context);
		init();
	}

	public SectionIndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setSections(List<String> sections){
		// The given list is kept as it is, so later changes the caller makes to it are seen on the
		// next draw or touch.
		mSections = sections == null ? new ArrayList<String>() : sections;
		requestLayout();
		invalidate();
	}

	public void setTextViewPrompt(TextView tv){
		mTextViewPrompt = tv;
	}

	public void setOnSectionListener(OnSectionListener listener){
		mOnSectionListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for(String s : mSections){
			width = Math.max(width, (int)mPaint.measureText(s));
		}
		// The width is the widest label, at least one text size, plus the padding and one more
		// text size of margin. Example: at a 36 px text size, with labels at most 20 px wide and
		// no padding, the width is 36 + 36 = 72.
		width = Math.max(width, (int)mPaint.getTextSize()) + getPaddingLeft() + getPaddingRight()
				+ (int)mPaint.getTextSize();
		// The height is whatever the parent offers, so the column fills it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mSections.size();
		if(count == 0){
			return;
		}
		float itemHeight = (float)(getHeight() - getPaddingTop() - getPaddingBottom()) / count;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for(int i = 0; i < count; ++i){
			float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2;
			// drawText's y is the baseline; subtracting the mean of ascent and descent puts the
			// middle of the text on centerY.
			canvas.drawText(mSections.get(i), x, centerY - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = mSections.size();
		switch(event.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if(count > 0){
				float itemHeight = (float)(getHeight() - getPaddingTop() - getPaddingBottom()) / count;
				// Example: with a padded height of 260 px and 26 sections, each slice is 10 px, so
				// y = 125 with no top padding gives index 12. A y above or below the bar is
				// clamped to the first or last index on the next line.
				int index = itemHeight > 0 ? (int)((event.getY() - getPaddingTop()) / itemHeight) : 0;
				index = Math.max(0, Math.min(count - 1, index));
				if(index != mCurrentIndex){
					mCurrentIndex = index;
					if(mTextViewPrompt != null){
						mTextViewPrompt.setText(mSections.get(index));
						mTextViewPrompt.setVisibility(View.VISIBLE);
					}
					if(mOnSectionListener != null){
						mOnSectionListener.onSectionSelected(this, index);
					}
				}
			}
			// Consuming DOWN makes this view receive the MOVE and UP events that follow, even when
			// there are no sections.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mCurrentIndex = -1;
			if(mTextViewPrompt != null){
				mTextViewPrompt.setVisibility(View.GONE);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
