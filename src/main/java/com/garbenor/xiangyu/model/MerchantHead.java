/*
 * Carries one merchant row, built either from a JSON object or empty and then filled through the
 * setters. sid, circlename and score have no setters, so only the JSON constructor ever sets them.
 */
package com.garbenor.xiangyu.model;

import org.json.JSONObject;

/**
 * A merchant the user submitted (Addstore&a=submitted, filled through the setters) or that passed
 * review (Addstore&a=pass: sid, name, pic, classify, circlename, time in seconds, score).
 */
public class MerchantHead {
	
	private String sid;
	private String name;
	private String pic;
	private String classify;
	private String time;
	private String status;
	private String circlename;
	private String score;
	
	/**
	 * Leaves every field null, time included, unlike the JSON constructor, which defaults time to
	 * "0".
	 */
	public MerchantHead(){
	}
	
	public MerchantHead(JSONObject jo){
		sid = jo.optString("sid");
		name = jo.optString("name");
		pic = jo.optString("pic");
		classify = jo.optString("classify");
		// A missing time becomes "0" rather than an empty string, so parsing it as a number yields
		// zero instead of failing.
		time = jo.optString("time", "0");
		status = jo.optString("status");
		// has() is checked first because optString alone would turn a missing key into an empty
		// string, while getCirclename promises null.
		circlename = jo.has("circlename") ? jo.optString("circlename") : null;
		score = jo.optString("score");
	}

	public String getSid() {
		return sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	/**
	 * Seconds, as a string.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The business circle, or null when none was given.
	 */
	public String getCirclename() {
		return circlename;
	}

	public String getScore() {
		return score;
	}
}
