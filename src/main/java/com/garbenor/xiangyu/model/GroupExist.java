/*
 * Parses a group id from gid and whether that group exists; isExist returns true only when isexist
 * equals the string 1.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.IDObject;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupExist extends IDObject{

	private static final long serialVersionUID = 1L;
	
	private boolean mIsExist;
	
	public GroupExist(JSONObject o)throws JSONException{
		super(o.getString("gid"));
		
		mIsExist = "1".equals(o.getString("isexist"));
	}

	public boolean isExist() {
		return mIsExist;
	}
	
	
}
