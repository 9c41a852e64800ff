/*
 * Friend entry parsed from JSON, with its id taken from "uid" and the object then handed to
 * JsonParseUtils.parse.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;
import com.garbenor.im.XMessage;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFriend extends NameObject{

	private static final long serialVersionUID = 1L;
	
	private String pic;
	private long distance;
	private long online;
	private String sign;
	private boolean isStore;
	private boolean isbind;
	private String sid;
	
	public MyFriend(JSONObject jo) throws JSONException {
		// Without a "uid" key, an id is generated by XMessage.buildMessageId, so entries that lack
		// it still get an id.
		super(jo.has("uid") ? jo.getString("uid") : XMessage.buildMessageId());
		// "name" is required; a missing key throws JSONException.
		mName = jo.getString("name");
		JsonParseUtils.parse(jo, this);
	}

	public String getPic() {
		return pic;
	}

	public long getDistance() {
		return distance;
	}

	/**
	 * Returns the parsed online value.
	 */
	public long getLastOnlineTime() {
		return online;
	}

	public String getSign() {
		return sign;
	}

	public boolean isStore() {
		return isStore;
	}

	public boolean isBind() {
		return isbind;
	}

	public String getSid() {
		return sid;
	}
	
}
