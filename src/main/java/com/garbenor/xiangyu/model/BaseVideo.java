/*
 * Abstract video base whose ID is the required JSON "vid" string; this constructor leaves
 * mThumbPic and mVideoUrl null, and only subclasses or package code can assign them.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.IDObject;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseVideo extends IDObject{

	private static final long serialVersionUID = 1L;
	
	protected String mThumbPic;
	protected String mVideoUrl;
	
	public BaseVideo(JSONObject jo) throws JSONException {
		super(jo.getString("vid"));
	}
	
	public String getThumbPic() {
		return mThumbPic;
	}
	
	public String getVideoUrl(){
		return mVideoUrl;
	}
}
