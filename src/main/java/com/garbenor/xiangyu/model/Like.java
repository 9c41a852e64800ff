/*
 * One like entry parsed from JSON, with a display time computed once at construction. TYPE_COMMENT
 * and TYPE_SIGN name two type values, but this class does not compare against them itself.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.utils.DateFormatUtils;

import org.json.JSONObject;

public class Like {

	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_SIGN = 2;
	
	public Like(JSONObject jo){
		JsonParseUtils.parse(jo, this);
		// This runs after parse so that time already holds the parsed value. With no setters,
		// showTime never changes afterwards.
		showTime = DateFormatUtils.formatMdHm(time);
	}
	
	private int type;
	private long time;
	private String store;
	private String sid;
	private float star;
	private String price;
	private String info;
	private String showTime;
	
	public int getType() {
		return type;
	}
	public long getTime() {
		return time;
	}
	public String getStore() {
		return store;
	}
	public String getSid() {
		return sid;
	}
	public float getStar() {
		return star;
	}
	public String getPrice() {
		return price;
	}
	public String getInfo() {
		return info;
	}

	public String getShowTime() {
		return showTime;
	}
	
}
