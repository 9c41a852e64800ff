/*
 * Photo that also carries a like count read from the "like" key.
 */
package com.garbenor.xiangyu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HotPhoto extends Photo{
	
	private String like = "";

	public HotPhoto(JSONObject jo) throws JSONException {
		super(jo);
		// A key that is present but holds JSON null gives "0". A missing key makes getString throw
		// JSONException.
		if(jo.isNull("like") && jo.has("like")){
			like = "0";
		}else{
			like = jo.getString("like");
		}
	}
	
	public int getLike(){
		// Empty text counts as 0, and non-numeric text throws NumberFormatException.
		return like.isEmpty() ? 0 : Integer.valueOf(like);
	}
	
}
