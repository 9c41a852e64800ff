/*
 * Holds one reservation read from a JSON object. The constructor copies nine keys into string
 * fields once, and the getters only read them back, so an instance never changes after it is
 * built.
 */
package com.garbenor.xiangyu.model;

import org.json.JSONObject;

/**
 * A reservation of the history screen (History&a=book; time in seconds).
 */
public class HRReserveRecord {

	private String sid;
	private String sname;
	private String pic;
	private String time;
	private String people;
	private String orderid;
	private String sarea;
	private String myphone;
	private String myname;

	/**
	 * Every key is read with optString, so a missing key yields an empty string rather than an
	 * exception, and numeric values such as time arrive as their text.
	 */
	public HRReserveRecord(JSONObject jo){
		sid = jo.optString("sid");
		sname = jo.optString("sname");
		pic = jo.optString("pic");
		time = jo.optString("time");
		people = jo.optString("people");
		orderid = jo.optString("orderid");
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

	public String getPic() {
		return pic;
	}

	public String getTime() {
		return time;
	}

	public String getPeople() {
		return people;
	}

	public String getOrderid() {
		return orderid;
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
