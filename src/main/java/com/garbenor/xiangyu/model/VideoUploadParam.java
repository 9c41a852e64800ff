/*
 * Holds an upload limit and an upload flag; no code here assigns them, as the constructor passes
 * this object to JsonParseUtils.parse.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class VideoUploadParam {
	private int most;
	private boolean isUpload;
	
	public VideoUploadParam(JSONObject jo){
		JsonParseUtils.parse(jo, this);
	}

	public int getMost() {
		return most;
	}

	public boolean isUpload() {
		return isUpload;
	}

	
}
