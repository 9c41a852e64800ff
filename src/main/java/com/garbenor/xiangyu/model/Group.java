/*
 * Group summary parsed from one JSON object, holding the group's own fields plus the creator's id
 * and picture; getStatus is compared against the STATUS_ constants.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Group extends NameObject{

	/**未加入*/
	public static final int STATUS_NOTJOIN = 1;
	/**已加入*/
	public static final int STATUS_JOINED = 2;
	/**圈主*/
	public static final int STATUS_SELF = 3;
	
	private static final long serialVersionUID = 1L;

	private final String mGroupPic;
	private final long mDistance;
	private final String mPeopleNum;
	private int mGrade;
	private final String mCreatorPic;
	private final String mCreatorId;
	private final int mStatus;
	
	public Group(JSONObject o)throws JSONException{
		super(o.getString("gid"));
		
		// Apart from grade and status, every key read here is required, and a missing one throws
		// JSONException.
		mName = o.getString("gname");
		mGroupPic = o.getString("gpic");
		mDistance = o.getLong("distance");
		mPeopleNum = o.getString("people");
		// grade is optional: any failure reading it is ignored, and mGrade stays 0.
		try{
			mGrade = o.getInt("grade");
		}catch(Exception e){
			;
		}
		mCreatorPic = o.getString("pic");
		mCreatorId = o.getString("uid");
		
		// A missing status key counts as already joined.
		if(o.has("status")){
			mStatus = o.getInt("status");
		}else{
			mStatus = STATUS_JOINED;
		}
	}

	public String getGroupPic() {
		return mGroupPic;
	}

	public long getDistance() {
		return mDistance;
	}

	public String getPeopleNum() {
		return mPeopleNum;
	}

	public int getGrade() {
		return mGrade;
	}

	public String getCreatorPic() {
		return mCreatorPic;
	}

	public String getCreatorId() {
		return mCreatorId;
	}

	public int getStatus() {
		return mStatus;
	}

}
