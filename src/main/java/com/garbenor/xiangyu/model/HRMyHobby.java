/*
 * Immutable history row read once from a JSON object. Strings come through optString, so absent
 * keys read as empty, and type comes through optInt, so an absent type is 0. The time stays the
 * server's string and is not converted here.
 */
package com.garbenor.xiangyu.model;

import org.json.JSONObject;

/**
 * A merchant the user liked or checked in at, from the history screen (History&a=like; time in seconds).
 */
public class HRMyHobby {

	private String sid;
	private String sname;
	private String pic;
	private String time;
	private String score;
	private int type;
	private String orderid;

	public HRMyHobby(JSONObject jo){
		sid = jo.optString("sid");
		sname = jo.optString("sname");
		pic = jo.optString("pic");
		time = jo.optString("time");
		score = jo.optString("score");
		type = jo.optInt("type");
		orderid = jo.optString("orderid");
	}

	public String getSid() {
		return sid;
	}

	public String getSname() {
		return sname;
	}

	public String getPic() {
		return pic;
	}

	public String getTime() {
		return time;
	}

	public String getScore() {
		return score;
	}

	public int getType() {
		return type;
	}

	public String getOrderid() {
		return orderid;
	}
}
