/*
 * Immutable history row for an offer, copied once from a JSON object. Every field except type is
 * kept as the server's string; absent keys give empty strings, or 0 for type.
 */
package com.garbenor.xiangyu.model;

import org.json.JSONObject;

/**
 * An offer the user took, from the history screen (History&a=discount; time in seconds, type 2 for a group offer).
 */
public class HRPreferentialRecord {

	private String sid;
	private String sname;
	private String name;
	private String pic;
	private String time;
	private String people;
	private int type;
	private String orderid;
	private String gid;
	private String did;
	private String sarea;
	private String myphone;
	private String myname;

	public HRPreferentialRecord(JSONObject jo){
		sid = jo.optString("sid");
		sname = jo.optString("sname");
		name = jo.optString("name");
		pic = jo.optString("pic");
		// The time is kept as text, so any arithmetic on the seconds needs parsing first.
		time = jo.optString("time");
		people = jo.optString("people");
		// An absent or non-numeric type gives 0, which is not the group value 2.
		type = jo.optInt("type");
		orderid = jo.optString("orderid");
		gid = jo.optString("gid");
		did = jo.optString("did");
		sarea = jo.optString("sarea");
		myphone = jo.optString("myphone");
		myname = jo.optString("myname");
	}

	public String getSid() {
		return sid;
	}

	public String getSname() {
		return sname;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getTime() {
		return time;
	}

	public String getPeople() {
		return people;
	}

	public int getType() {
		return type;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getGid() {
		return gid;
	}

	public String getDid() {
		return did;
	}

	public String getSarea() {
		return sarea;
	}

	public String getMyphone() {
		return myphone;
	}

	public String getMyname() {
		return myname;
	}
}
