/*
 * Entry read from JSON with a user id from uid, a picture URL from pic and a long time. Every key
 * is required, because getString and getLong throw JSONException when one is missing.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.IDObject;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalFocus extends IDObject{

	private static final long serialVersionUID = 1L;

	private String mUrl;
	private long mTime;
	
	public GlobalFocus(JSONObject jo) throws JSONException {
		super(jo.getString("uid"));
		
		mUrl = jo.getString("pic");
		mTime = jo.getLong("time");
	}

	public String getUrl(){
		return mUrl;
	}
	
	public long getTime(){
		return mTime;
	}
}
