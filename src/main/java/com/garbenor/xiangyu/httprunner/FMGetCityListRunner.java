/*
 * Loads the city list by GET once per runner instance and answers later events from mCitiesCache.
 * Each call gets its own ArrayList copy, so a caller can change the returned list without touching
 * the cache.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.City;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMGetCityListRunner extends HttpRunner{
	
	private List<City> mCitiesCache;

	@Override
	public void onEventRun(Event event) throws Exception {
		if (mCitiesCache != null) {
			event.addReturnParam(new ArrayList<City>(mCitiesCache));
			event.setSuccess(true);
			return ;
		}
		
		JSONObject jsonObject = doGet("http://admin.api-server.example/api/api.php?m=Find&a=city");
		List<City> cities = new ArrayList<City>();
		
		try {
			JSONArray jsonObjs = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
				City city = new City();
				city.setCid(jsonObj.getString("cid"));
				city.setCity(jsonObj.getString("city"));
				city.setLat(jsonObj.getDouble("lat"));
				city.setLng(jsonObj.getDouble("lng"));
				cities.add(city);
			}
			// Reached only when every entry parsed. After a JSONException the partial list is
			// still returned but not cached, so the next event fetches again.
			mCitiesCache = cities;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		event.addReturnParam(cities);
		event.setSuccess(true);
	}

}
