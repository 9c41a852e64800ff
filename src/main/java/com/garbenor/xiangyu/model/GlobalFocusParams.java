/*
 * Holds two integer settings, max and time, which JsonParseUtils copies from a JSON object; unlike
 * the other models here, it is not Serializable.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalFocusParams {

	private int max;
	private int time;
	
	public GlobalFocusParams(JSONObject jo) throws JSONException{
		JsonParseUtils.parse(jo, this);
	}
	
	public int getMax() {
		return max;
	}
	
	public int getTime(){
		return time;
	}
}
