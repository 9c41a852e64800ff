/*
 * Holds one group-plaza list entry parsed from JSON and builds localized display strings from it.
 * Several getters wrap raw values in string resources fetched through XHApplication, so they need
 * the application instance to exist.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;

import org.json.JSONObject;

public class Groupplaza {
	
	public Groupplaza(JSONObject jo) {
		JsonParseUtils.parse(jo, this);
	}

	private String gid;//拼团id	
	private String pic;//头像
	private String gname;//商家名称
	private String name;//拼团名称
	private String group;
	private String people;
	private String distance;
	
	public String getGid() {
		return gid;
	}
	public String getPic() {
		return pic;
	}
	public String getGname() {
		return gname;
	}
	public String getName() {
		// name is passed as the format argument of the grouppurchaselist_monitor resource.
		return XHApplication.getApplication().getString(R.string.grouppurchaselist_monitor, name);
	}
	public String getGroup() {
		return group + XHApplication.getApplication().getString(R.string.zhe);
	}
	public String getPeople() {
		return XHApplication.getApplication().getString(R.string.grouppurchaselist_join, people);
	}
	public String getDistance() {
		// distance is stored as text and parsed on each call, so a null or non-numeric value
		// throws NumberFormatException. 800 gives "800m" and 2500 gives "2.5Km".
		int distance_int = Integer.valueOf(distance);
		return (distance_int < 1000)? String.format("%dm", distance_int) : String.format("%.1fKm", distance_int / 1000.0f);
	}
	
	
}
