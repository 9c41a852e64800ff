/*
 * Chat scene item built from JSON, with an owned flag (ismine), an in-use flag and a deadtime
 * value that callers can change after creation.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatScene extends NameObject{

	private static final long serialVersionUID = 1L;
	private String pic;
	private boolean ismine;
	private boolean isuse;
	private long deadtime;
	
	public ChatScene(JSONObject jo) throws JSONException {
		// The ID is gid when that key exists, otherwise cid, which must then be present or
		// getString throws.
		super(jo.has("gid")?jo.getString("gid"):jo.getString("cid"));
		mName = jo.getString("name");
		// Runs after mName is set, on the same JSON object.
		JsonParseUtils.parse(jo, this);
	}
	
	public String getPic() {
		return pic;
	}

	public boolean isUse() {
		return isuse;
	}
	
	public void setUse(boolean use){
		isuse = use;
	}
	
	public boolean isBuy() {
		return ismine;
	}
	
	/**
	 * Marking a scene as bought also resets deadtime to 0.
	 */
	public void setBuy(){
		ismine = true; 
		deadtime =0;
	}

	public long getDeadTime() {
		return deadtime;
	}

}
