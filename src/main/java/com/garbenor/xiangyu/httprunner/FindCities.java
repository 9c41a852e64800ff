/*
 * Fetches the Find city list by GET and builds each City from its JSON object, with no caching.
 * JSON errors are not caught and end the run before setSuccess.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.City;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindCities extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jsonObject = doGet("http://admin.api-server.example/api/api.php?m=Find&a=city");
		List<City> cities = new ArrayList<City>();
		JSONArray jsonArray = jsonObject.getJSONArray("list");
		for (int i = 0, j = jsonArray.length(); i < j; i++) {
			cities.add(new City(jsonArray.getJSONObject(i)));
		}
		event.addReturnParam(cities);
		event.setSuccess(true);
	}

}
