/*
 * Posts a store id and type id to the media name endpoint, then returns only the "name" string of
 * each "list" element, in order, as an ArrayList.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class GetFoodNameRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String sid = (String) event.getParamAtIndex(0);
		String typeid = (String) event.getParamAtIndex(1);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		params.put("typeid", typeid);
		JSONArray ja = doPost("http://admin.api-host.example/api/api.php?m=Media&a=getname", params).getJSONArray("list");
		ArrayList<String> foodNames = new ArrayList<String>();
		for(int index = 0; index < ja.length(); index++){
			// An element lacking "name" throws JSONException, which aborts the whole call rather
			// than skipping that element.
			foodNames.add(ja.getJSONObject(index).getString("name"));
		}
		event.addReturnParam(foodNames);
		event.setSuccess(true);
	}

}
