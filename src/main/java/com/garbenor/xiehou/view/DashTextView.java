/*
 * Text view that draws a one-pixel line across its full width at the top, middle or bottom, as
 * chosen by setDashHight.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class DashTextView extends TextView{
	public final static int UP = 1;
	public final static int MIDDLE = 2;
	public final static int DOWN = 3;
	private int hight = MIDDLE;
	public DashTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DashTextView(Context context) {
		super(context);
	}
	
	public DashTextView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
	}
	/**
	 * Takes effect on the next draw; values other than UP, MIDDLE and DOWN draw no line.
	 */
	public void setDashHight(int hight){
		this.hight = hight;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The line uses the text paint, so it takes the text colour; its stroke width is set on
		// that shared paint.
		Paint p = getPaint();
		p.setStrokeWidth(1f);
		if (hight == UP) {
			canvas.drawLine(0, 0, getWidth(), 0, p);
		}else if (hight == MIDDLE) {
			canvas.drawLine(0, getHeight()>>1, getWidth(), getHeight()>>1, p);
		}else if (hight == DOWN) {
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), p);
			
		}
	}

}
