/*
 * Gift-deal record built from JSON: gid becomes the ID, and gname, gpic, gprice, time, uid, uname
 * and upic are required, since getString and getLong throw JSONException when a key is missing.
 * All fields are final and set once here.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;

import org.json.JSONException;
import org.json.JSONObject;

public class DealGift extends NameObject{

	private static final long serialVersionUID = 1L;

	public DealGift(JSONObject jo) throws JSONException{
		super(jo.getString("gid"));
		mName = jo.getString("gname");
		mPic = jo.getString("gpic");
		mPrice = jo.getString("gprice");
		mTime = jo.getLong("time");
		mUserId = jo.getString("uid");
		mUserName = jo.getString("uname");
		mUserPic = jo.getString("upic");
		// gcharm is the only optional key; when it is absent, getCharm returns null.
		if(jo.has("gcharm"))
			mCharm = jo.getString("gcharm");
		else
			mCharm = null;
	}
	
	private final String mPic; 
	private final String mPrice; 
	private final String mCharm; 
	private final long mTime; 
	private final String mUserId; 
	private final String mUserName; 
	private final String mUserPic;

	public String getPic() {
		return mPic;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getCharm() {
		return mCharm;
	}

	public long getTime() {
		return mTime;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserPic() {
		return mUserPic;
	}
	
}
