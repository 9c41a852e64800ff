/*
 * Parses a ban record from a JSON response: the server time comes from XHUtils, and the start time
 * and duration fall back to 0 when they can't be read.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.xiangyu.XHUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ForbidStatus implements Serializable {
	
	private static final long serialVersionUID = 1L;
	final private long mServerTime;
	private long mStartTime;
	private long mForbidTime;
	
	public ForbidStatus(JSONObject jo) throws JSONException{
		mServerTime = XHUtils.parseServerTime(jo);
		// Any exception from getLong, such as a missing or non-numeric time key, leaves mStartTime
		// at 0 instead of failing the parse; the long key is handled the same way.
		try{
			mStartTime = jo.getLong("time");
		}catch(Exception e){
			mStartTime = 0;
		}
		try{
			mForbidTime = jo.getLong("long");
		}catch(Exception e){
			mForbidTime = 0;
		}
	}
	
	public long getStartTime(){
		return mStartTime;
	}
	
	public long getServerTime(){
		return mServerTime;
	}
	
	public long getForbidTime(){
		return mForbidTime;
	}
	
}
