/*
 * Draws a horizontal bar that fills a percentage of its width from the right edge in a settable
 * colour over a dark background, and writes the percentage as text at the start of the fill.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBarView extends View {
	private Rect rect = new Rect(0, 0, 0, 0);
	/**
	 * Percentage shown; setRedio redraws, and no range check is made.
	 */
	private int redio = 0;
	private Paint mpaintB = new Paint();
	/**
	 * Fill paint; its colour stays the Paint default until setColor is called.
	 */
	private Paint mpaintT = new Paint();
	private Paint mpaintText = new Paint();

	public ProgressBarView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mpaintB.setAntiAlias(true);
		mpaintB.setColor(Color.rgb(18, 18, 18));
		mpaintT.setAntiAlias(true);
		mpaintText.setColor(Color.WHITE);
		mpaintText.setAntiAlias(true);
	}
	
	public ProgressBarView(Context context) {
		super(context);
		mpaintB.setAntiAlias(true);
		mpaintB.setColor(Color.rgb(18, 18, 18));
		mpaintT.setAntiAlias(true);
		mpaintText.setColor(Color.WHITE);
		mpaintText.setAntiAlias(true);
	}
	public ProgressBarView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		mpaintB.setAntiAlias(true);
		mpaintB.setColor(Color.rgb(18, 18, 18));
		mpaintT.setAntiAlias(true);
		mpaintText.setColor(Color.WHITE);
		mpaintText.setAntiAlias(true);
	}

	public void setColor(int color){
		mpaintT.setColor(color);
		invalidate();
	}
	public void setRedio(int i) {
		this.redio = i;
		invalidate();
	}
	
	public int getRedio(){
		return redio;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The text fills the height less 2 px, and its baseline sits 2 px above the bottom.
		mpaintText.setTextSize(getMeasuredHeight() - 2);
		rect.left = 0;
		rect.right =getMeasuredWidth();
		rect.bottom = getMeasuredHeight();
		canvas.drawRect(rect, mpaintB);
		// The fill runs from width * (100 - redio) / 100 to the right edge: with width 200 and 30,
		// that is 140 to 200.
		rect.left =rect.right*(100 -redio) / 100;
		canvas.drawRect(rect,mpaintT);
		// shift the label left when the filled part is too narrow to hold it
		if (redio < 15) {
			rect.left -= 20;
		}
		// The label starts 5 px inside the fill's left edge, or 15 px left of it below 15 %.
		canvas.drawText(redio + "%", rect.left +5, rect.bottom -2, mpaintText);
		
	}

}
