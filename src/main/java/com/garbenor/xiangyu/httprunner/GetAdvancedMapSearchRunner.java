/*
 * Finds users inside a map region given by two LatLng corners. They are returned as a List of
 * GroundUser built from the reply's "data" array.
 */
package com.garbenor.xiangyu.httprunner;

import com.amap.api.maps.model.LatLng;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.GroundUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取地图搜索结果
 */
public class GetAdvancedMapSearchRunner extends HttpRunner {
	@Override
	public void onEventRun(Event event) throws Exception {
		LatLng left = (LatLng) event.getParamAtIndex(0);
		LatLng right = (LatLng) event.getParamAtIndex(1);
		
		HashMap<String, String> mapValues = new HashMap<String, String>();
		// Each corner is sent as "latitude,longitude"; for example, LatLng(31.2, 121.5) becomes
		// "31.2,121.5". A null corner throws NullPointerException before any request is made.
		mapValues.put("left", left.latitude + "," + left.longitude);
		mapValues.put("right", right.latitude + "," + right.longitude);
		
		JSONObject jo = doPost("http://admin.app.example/api/api.php?m=Search&a=mapsearch", mapValues);
		JSONArray ja = jo.getJSONArray("data");
		List<GroundUser> users = new ArrayList<GroundUser>();
		for (int x = 0; x < ja.length(); x++) {
			users.add(new GroundUser(ja.getJSONObject(x)));
		}
		event.addReturnParam(users);
		event.setSuccess(true);
	}

}
