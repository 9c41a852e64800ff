/*
 * Parses a props payload into three lists of index, bubble and chat items, each element built from
 * the same fields (id, optional name, time, deadtime, pic, status). The constructor fills the
 * lists in that order from required JSON arrays. getUsingIndex and getUsingBubble then scan the
 * first two lists for the item whose status equals STATUS_USING.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProps {
	/**
	 * Status codes compared against BaseProps.getStatus; STATUS_USING is the only one tested in
	 * this class.
	 */
	public static final int STATUS_UNUSE = 0;
	public static final int STATUS_USING = 1;
	public static final int STATUS_DEAD  = 2;
	
	private List<Index> mIndexes = new ArrayList<Index>();
	private List<Bubble> mBubbles = new ArrayList<Bubble>();
	private List<Chat> mChats = new ArrayList<Chat>();

	
	/**
	 * Parsing shared by the three item kinds; the subclasses add nothing but their type.
	 */
	private static class BaseProps extends NameObject{
		private static final long serialVersionUID = 1L;
		
		private final long mTime;
		private final long mDeadTime;
		private final String mPic;
		private final int mStatus;

		public BaseProps(JSONObject jo) throws JSONException {
			super(jo.getString("id"));
			// name is optional, so when the key is absent mName keeps whatever the one-argument
			// super constructor set; the other keys are required and a missing one throws
			// JSONException.
			if(jo.has("name")){
				mName = jo.getString("name");
			}
			
			mTime = jo.getLong("time");
			mDeadTime = jo.getLong("deadtime");
			mPic = jo.getString("pic");
			mStatus = jo.getInt("status");
		}

		public long getTime() {
			return mTime;
		}

		public long getDeadTime() {
			return mDeadTime;
		}

		public String getPic() {
			return mPic;
		}

		public int getStatus() {
			return mStatus;
		}
		
		
	}
	
	public static class Index extends BaseProps{
		private static final long serialVersionUID = 1L;

		public Index(JSONObject jo) throws JSONException {
			super(jo);
		}
	}
	
	public static class Bubble extends BaseProps{
		private static final long serialVersionUID = 1L;

		public Bubble(JSONObject jo) throws JSONException {
			super(jo);
		}
	}
	
	public static class Chat extends BaseProps{
		private static final long serialVersionUID = 1L;

		public Chat(JSONObject jo) throws JSONException {
			super(jo);
		}
	}
	
	/**
	 * A missing array or a malformed element throws JSONException, so the whole construction fails
	 * rather than yielding partly filled lists.
	 */
	public MyProps(JSONObject jo) throws JSONException{
		JSONArray ja = jo.getJSONArray("index");
		for(int i = 0,count = ja.length();i < count;i++){
			mIndexes.add(new Index(ja.getJSONObject(i)));
		}
		
		ja= jo.getJSONArray("bubble");
		for(int i = 0,count = ja.length();i < count;i++){
			mBubbles.add(new Bubble(ja.getJSONObject(i)));
		}
		
		ja = jo.getJSONArray("chat");
		for(int i = 0,count = ja.length();i < count;i++){
			mChats.add(new Chat(ja.getJSONObject(i)));
		}
	}
	
	/**
	 * Returns the live internal list, so changes made by callers alter this object.
	 */
	public List<Index> getIndexes() {
		return mIndexes;
	}

	public List<Bubble> getBubbles() {
		return mBubbles;
	}

	public List<Chat> getChats() {
		return mChats;
	}
	
	/**
	 * Returns the first index with status STATUS_USING, or null when none matches or the list is
	 * empty.
	 */
	public Index getUsingIndex(){
		for(Index index:mIndexes){
			if(index.getStatus() == STATUS_USING){
				return index;
			}
		}
		
		return null;
	}
	
	public Bubble getUsingBubble(){
		for(Bubble b:mBubbles){
			if(b.getStatus() == STATUS_USING){
				return b;
			}
		}
		
		return null;
	}
	
}
