/*
 * Detail of a chat scene: name, picture and info come from optional JSON keys, while the required
 * "list" array becomes Price options kept in array order. Each Price takes its ID from "sid" and
 * passes the rest of its object to JsonParseUtils.parse; score and day are held as strings.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.IDObject;
import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonParseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSceneDetail extends PicUrlObject{
	
	private static final long serialVersionUID = 1L;
	
	private String info;
	private final List<Price> mPrices = new ArrayList<Price>();
	
	public ChatSceneDetail(String id,JSONObject jo)throws JSONException{
		super(id);
		if(jo.has("name"))
			mName = jo.getString("name");
		if(jo.has("pic"))
			mPicUrl = jo.getString("pic");
		if(jo.has("info"))
			info = jo.getString("info");
		// getJSONArray throws JSONException when "list" is missing, so that key is required even
		// when the others are absent.
		JSONArray ja = jo.getJSONArray("list");
		int len = ja.length();
		for(int i = 0;i < len;i++){
			mPrices.add(new Price(ja.getJSONObject(i)));
		}
	}
	
	public String getInfo(){
		return info;
	}
	
	public List<Price> getPrices(){
		// Callers get a read-only view backed by mPrices, so they cannot add or remove prices.
		return Collections.unmodifiableList(mPrices);
	}
	
	public static class Price extends IDObject{

		private static final long serialVersionUID = 1L;
		
		/**
		 * Only the enclosing class, the package or subclasses can create prices.
		 */
		protected Price(JSONObject jo)throws JSONException{
			super(jo.getString("sid"));
			JsonParseUtils.parse(jo, this);
		}
		
		private String score;
		private String day;
		
		public String getScore() {
			return score;
		}
		public String getDay() {
			return day;
		}
	}
}
