/*
 * Holds two lists from a group settings response: stop entries with an hour value, and range
 * entries pairing km with gold. Both arrays must be present, and the entries keep their JSON
 * order.
 */
package com.garbenor.xiangyu.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupParam {

	public static class Stop{
		private final int mHour;
		
		public Stop(JSONObject o)throws JSONException{
			mHour = o.getInt("hour");
		}
		
		public int getHour(){
			return mHour;
		}
	}
	
	public static class Range{
		private final long mKm;
		private final int mGold;
		
		public Range(JSONObject o)throws JSONException{
			mKm = o.getLong("km");
			mGold = o.getInt("gold");
		}
		
		public long getKm(){
			return mKm;
		}
		
		public int getGold(){
			return mGold;
		}
	}
	
	private List<Stop> mStops = new ArrayList<Stop>();
	private List<Range> mRanges = new ArrayList<Range>();
	
	public GroupParam(JSONObject o)throws JSONException{
		JSONArray ja = o.getJSONArray("stop");
		for(int i = 0,count = ja.length();i < count;i++){
			mStops.add(new Stop(ja.getJSONObject(i)));
		}
		ja = o.getJSONArray("range");
		for(int i = 0,count = ja.length();i < count;i++){
			mRanges.add(new Range(ja.getJSONObject(i)));
		}
	}
	
	public List<Stop> getStops(){
		// Callers get read-only views, so calling add or remove on them throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(mStops);
	}
	
	public List<Range> getRanges(){
		return Collections.unmodifiableList(mRanges);
	}
}
