/*
 * Fetches the map data with a GET and reshapes its two arrays into lists of single-entry maps:
 * each citydata name goes under the key city and each areadata name under the key area. The city
 * list is returned first, then the area list.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMapRunner extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		
		JSONObject jo = doGet("http://admin.service.example/api/api.php?m=Search&a=getmap");
		
		JSONArray citydatazz = jo.getJSONArray("citydata");
		JSONArray areadatazz = jo.getJSONArray("areadata");
		List<Map<String, Object>> cityList = new ArrayList<Map<String,Object>>();
		List<Map<String, Object>> areaList = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < citydatazz.length(); i ++) {
			JSONObject mapObj = citydatazz.getJSONObject(i);
			// get returns the raw value, so the cast needs name to be a JSON string; {"name":"X"}
			// becomes the map {city=X}.
			String cityName = (String) mapObj.get("name");
			Map<String,Object> cityMap = new HashMap<String,Object>();
			cityMap.put("city",cityName);
			cityList.add(cityMap);
		}
		for(int i = 0; i < areadatazz.length(); i++){
			JSONObject mapObj = areadatazz.getJSONObject(i);
			String areaName = mapObj.getString("name");
			Map<String,Object> areaMap = new HashMap<String,Object>();
			areaMap.put("area", areaName);
			areaList.add(areaMap);
		}
		aEvent.addReturnParam(cityList);
		aEvent.addReturnParam(areaList);
		aEvent.setSuccess(true);
	}

}
