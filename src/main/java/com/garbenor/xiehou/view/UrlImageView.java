package com.garbenor.xiehou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garbenor.core.XApplication;

/**
 * An ImageView that shows a remote image given by its URL.
 */
public class UrlImageView extends ImageView {

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Takes a String, so it overloads ImageView.setImageURI(Uri) rather than overriding it. A Uri
	 * argument still goes to the ImageView version.
	 */
	public void setImageURI(String url) {
		XApplication.setBitmapEx(this, url, 0);
	}
}
