package com.garbenor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * An ImageView with round corners; the corners' radii are the attributes roundWidth and
 * roundHeight (5dp when not given).
 */
public class RoundAngleImageView extends ImageView{

	private float 			mRoundWidth;
	private float 			mRoundHeight;
	private final Path 		mPath = new Path();
	private final RectF 	mRect = new RectF();

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int def = SystemUtils.dipToPixel(context, 5);
		mRoundWidth = def;
		mRoundHeight = def;
		if(attrs != null){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			mRoundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, def);
			mRoundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, def);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mRoundWidth, mRoundHeight, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
