/*
 * Parses a comment whose required keys are id, name, cid, time, upic, uid and info. When the JSON
 * carries "oid", the seven o-prefixed fields describing the comment being answered are read too,
 * and all of them become required. isReply depends only on mOId, so clearOId turns a reply into a
 * plain comment while the other o-fields remain.
 */
package com.garbenor.xiangyu.model;

import android.text.TextUtils;

import com.garbenor.core.NameObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareComment extends NameObject{
	private static final long serialVersionUID = 1L;

	private final String mCId;
	private final String mUserId;
	private final long mTime;
	private final String mUserPic;
	private final String mInfo;
	
	private String mOId;
	private String mOCId;
	private long mOTime;
	private String mOUid;
	private String mOName;
	private String mOUpic;
	private String mOInfo;
	
	public ShareComment(JSONObject jo) throws JSONException{
		super(jo.getString("id"));
		mName = jo.getString("name");
		mCId = jo.getString("cid");
		mTime = jo.getLong("time");
		mUserPic = jo.getString("upic");
		mUserId = jo.getString("uid");
		mInfo = jo.getString("info");
		// Without oid, every o-field stays null or 0.
		if(jo.has("oid")){
			mOId = jo.getString("oid");
			mOCId = jo.getString("ocid");
			mOTime = jo.getLong("otime");
			mOUid = jo.getString("ouid");
			mOName = jo.getString("oname");
			mOUpic = jo.getString("oupic");
			mOInfo = jo.getString("oinfo");
		}
	}
	
	public String getCId() {
		return mCId;
	}
	
	public boolean isReply(){
		// True only when mOId is non-null and non-empty.
		return !TextUtils.isEmpty(mOId);
	}
	
	public long getTime() {
		return mTime;
	}
	
	public String getUserId() {
		return mUserId;
	}
	
	public String getUserName() {
		// The user name is the inherited name, set from the "name" key.
		return getName();
	}
	
	public String getUserPic() {
		return mUserPic;
	}
	
	public String getInfo() {
		return mInfo;
	}
	
	public void clearOId(){
		mOId = null;
	}
	public String getOId() {
		return mOId;
	}

	public String getOCId() {
		return mOCId;
	}

	public long getOTime() {
		return mOTime;
	}

	public String getOUid() {
		return mOUid;
	}

	public String getOName() {
		return mOName;
	}

	public String getOUpic() {
		return mOUpic;
	}

	public String getOInfo() {
		return mOInfo;
	}

	 
}
