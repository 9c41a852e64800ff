/*
 * Holds one recommended app's name, info, picture and url, copied from whichever JSON keys are
 * present; missing keys, or a parse error, leave fields null.
 */
package com.garbenor.xiangyu.activity;

import org.json.JSONObject;

class AppInfo{
	public String name;
	public String info;
	public String pic;
	public String url;
	public AppInfo(JSONObject jo){
		try {
			if(jo.has("name"))
				name = jo.getString("name");
			if(jo.has("info"))
				info = jo.getString("info");
			if(jo.has("pic"))
				pic = jo.getString("pic");
			if(jo.has("url"))
				url = jo.getString("url");
		} catch (Exception e) {
		}
	}
}
