/*
 * Models a shared post. The JSON constructor reads the author, time, area, phone, text, counters
 * and picture list, while the (ID, Name) constructor builds a placeholder with empty strings and
 * zero counts. The like count, comment count and praise flag are the only mutable state, changed
 * through their setters.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Share extends IDObject implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * One picture entry; no code here assigns pic or originalpic, as the constructor passes this
	 * object to JsonParseUtils.parse.
	 */
	public static class PicInfo implements Serializable {
		private String pic;
		private String originalpic;

		public PicInfo(JSONObject jo) {
			JsonParseUtils.parse(jo, this);
		}
		
		public String getPic() {
			return pic;
		}

		public String getOriginalpic() {
			return originalpic;
		}
	}

	private final long mTime;
	private final String mArea;
	private final String mPhone;
	private List<PicInfo> mPicInfos = new ArrayList<PicInfo>();
	private final String mInfo;
	private final String mBrowse;
	private int mLike;
	private int mComment;

	private final String mUserId;
	private final String mUserName;
	private final String mUserPic;
	private boolean mIsPraise;
	private boolean mIsBlack;
	
	public Share(JSONObject jo) throws JSONException{
		super(jo.getString("id"));
		
		mTime = jo.getLong("time");
		mPhone = jo.getString("phone");
		mArea = jo.getString("area");
		
		// pic is a required array whose elements become PicInfo objects in array order, which is
		// the order getFirstPic relies on.
		JSONArray ja = jo.getJSONArray("pic");
		for(int i = 0,count = ja.length();i < count;i++){
			mPicInfos.add(new PicInfo(ja.getJSONObject(i)));
		}
		mInfo = jo.getString("info");
		// browse, like and comment fall back to "0" or 0 when absent or JSON null.
		if(jo.isNull("browse")){
			mBrowse = "0";
		}else{
			mBrowse = jo.getString("browse");
		}
		if(jo.isNull("like")){
			mLike = 0;
		}else{
			mLike = jo.getInt("like");
		}
		if(jo.isNull("comment")){
			mComment = 0;
		}else{
			mComment = jo.getInt("comment");
		}
		
		mUserId = jo.getString("uid");
		mUserName = jo.getString("name");
		mUserPic = jo.getString("upic");
		// islike and isblack count as true only for the string "1"; a missing isblack leaves
		// mIsBlack at its default of false.
		if(jo.has("islike")){
			mIsPraise = "1".equals(jo.getString("islike"));
		}else{
			mIsPraise = false;
		}
		if(jo.has("isblack")){
			mIsBlack = "1".equals(jo.getString("isblack"));
		}
	}
	/**
	 * The picture list stays empty here, so getFirstPic returns "" and getPicInfos returns an
	 * empty list.
	 */
	public Share(String ID,String Name){
		super(ID);
		mUserName = Name;
		mTime = 0;
		mArea = "";
		mPhone = "";
		mInfo = "";
		mBrowse = "";
		mLike = 0;
		mComment = 0;
		mUserId = "";
		mUserPic = "";
		mIsPraise = false;
	}
	
	public long getTime() {
		return mTime;
	}
	
	public String getPhone() {
		return mPhone;
	}
	
	public String getArea() {
		return mArea;
	}
	
	public List<PicInfo> getPicInfos() {
		// Wraps the list read-only, so callers cannot add or remove pictures.
		return Collections.unmodifiableList(mPicInfos);
	}
	
	public String getFirstPic() {
		return mPicInfos.size() > 0 ? mPicInfos.get(0).getPic() : "";
	}
	
	public String getInfo() {
		return mInfo;
	}
	public String getBrowse() {
		return mBrowse;
	}
	
	public int getLike() {
		return mLike;
	}
	
	public int getComment() {
		return mComment;
	}
	
	public void setComment(int comment) {
		this.mComment = comment;
	}
	public void setLike(int like) {
		this.mLike = like;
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
	public boolean isPraised(){
		return mIsPraise;
	}
	public void setPraised(boolean isPraised){
		mIsPraise = isPraised;
	}
	public boolean isBlack(){
		return mIsBlack;
	}
}
