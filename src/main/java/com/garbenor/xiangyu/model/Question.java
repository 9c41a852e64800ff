/*
 * Keeps a drawable name as the identifier and resolves it once to a resource id in this package;
 * getIdentifier returns 0 when no such drawable exists, leaving picID 0. The ImageView is only
 * stored for callers.
 */
package com.garbenor.xiangyu.model;

import android.content.Context;
import android.widget.ImageView;

import com.garbenor.core.IDObject;

import org.json.JSONException;

public class Question  extends IDObject{
	private ImageView imageView;
	private int picID = 0;
	
	public Question(String pic, Context context) throws JSONException {
		super(pic);
		
		int resourceid = context.getResources().getIdentifier(pic, "drawable", context.getPackageName());
		picID = Integer.valueOf(resourceid);
	}

	public int getPicID() {
		return picID;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	
}
