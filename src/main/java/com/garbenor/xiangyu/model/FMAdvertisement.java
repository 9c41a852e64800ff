/*
 * Reads its three fields once from the JSON object; missing keys give an empty string for info and
 * text and 0 for type, which falls in the URL case.
 */
package com.garbenor.xiangyu.model;

import org.json.JSONObject;

/**
 * An advertisement of the Find screen (Find&a=ad). With type 1 the text is a page to show
 * under the info title, otherwise the text is a URL.
 */
public class FMAdvertisement {
	
	private String info;
	private int type;
	private String text;
	
	public FMAdvertisement(JSONObject jo){
		info = jo.optString("info");
		type = jo.optInt("type");
		text = jo.optString("text");
	}

	public String getInfo() {
		return info;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
