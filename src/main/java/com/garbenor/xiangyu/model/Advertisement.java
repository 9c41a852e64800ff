/*
 * Holds one advertisement record: the constructor hands the JSON object and the new instance to
 * JsonParseUtils.parse, and the getters return the pic, info, type and text fields.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class Advertisement {
	public Advertisement(JSONObject json)
	{
		JsonParseUtils.parse(json, this);
	}
	public String getPic()
	{
		return pic;
	}
	public String getInfo()
	{
		return info;
	}
	public String getType()
	{
		return type;
	}
	public String getText() {
		return text;
	}
	/**
	 * 图片地址
	 */
	String pic;
	String info;
	/**
	 * 广告类型
	 */
	String type;
	/**
	 * 文字说明
	 */
	String text;
}
