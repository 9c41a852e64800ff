/*
 * Lists discounts for one of three scopes chosen by the Integer type at index 0. Type 1 posts to
 * findfollow and type 3 to findcity, both with city and aid, while type 2 posts to findnearby with
 * distance. The reply becomes a Preferential list, returned with the last cursor and the hasmore
 * flag.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.Preferential;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindDiscount extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		int type = (Integer) event.getParamAtIndex(0);
		HashMap<String, String> value = new HashMap<String, String>();
		if (type == 1 || type == 3) {
			value.put("city", (String) event.getParamAtIndex(1));
			value.put("aid", (String) event.getParamAtIndex(2));
		} else if (type == 2) {
			value.put("distance", (String) event.getParamAtIndex(1));
		}
		// This is a second type, taken from index 3 and appended to "" so any object becomes text;
		// a null gives "null".
		value.put("type", event.getParamAtIndex(3) + "");
		value.put("sort", (String) event.getParamAtIndex(4));
		value.put("order", (String) event.getParamAtIndex(5));
		value.put("last", (String) event.getParamAtIndex(6));
		
		// type must be 1, 2 or 3. Any other value sends no request and leaves jsonObject null for
		// the parsing below.
		JSONObject jsonObject = null;
		if (type == 1) {
			jsonObject = doPost("http://admin.api-server.example/api/api.php?m=Discount&a=findfollow", value);
		} else if (type == 2) {
			jsonObject = doPost("http://admin.api-server.example/api/api.php?m=Discount&a=findnearby", value);
		} else if (type == 3) {
			jsonObject = doPost("http://admin.api-server.example/api/api.php?m=Discount&a=findcity", value);
		}
		List<Preferential> lists = new ArrayList<Preferential>();
		JSONArray jsonArray = jsonObject.getJSONArray("list");
		for (int i = 0, j = jsonArray.length(); i < j; i++) {
			lists.add(new Preferential(jsonArray.getJSONObject(i)));
		}
		event.addReturnParam(lists);
		event.addReturnParam(jsonObject.getString("last"));
		event.addReturnParam(jsonObject.getBoolean("hasmore"));
		event.setSuccess(true);
	}

}
