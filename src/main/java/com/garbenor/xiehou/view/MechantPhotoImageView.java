/*
 * Passes each new size on to a single listener after ImageView has handled it, so a caller can fit
 * content once the layout size is known.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that reports its size changes to a listener.
 */
public class MechantPhotoImageView extends ImageView {
	
	public static interface OnSizeChangeListener{
		public void onSizeChanged(int w, int h);
	}
	
	private OnSizeChangeListener mOnSizeChangeListener;

	public MechantPhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		mOnSizeChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Without a listener, a size change reaches only ImageView.
		if(mOnSizeChangeListener != null){
			mOnSizeChangeListener.onSizeChanged(w, h);
		}
	}
}
