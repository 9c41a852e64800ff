/*
 * Posts six string filters to the Discount groupplaza endpoint and turns each entry of the reply's
 * list array into a Groupplaza. The event gets three return values in this order: the list, the
 * next last cursor and the hasmore flag. No JSONException is caught, so a missing key ends the run
 * before setSuccess.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.Groupplaza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscountGroupPlaza extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String city = (String) event.getParamAtIndex(0);
		String aid = (String) event.getParamAtIndex(1);
		String  type = (String) event.getParamAtIndex(2);
		String sort = (String) event.getParamAtIndex(3);
		String order = (String) event.getParamAtIndex(4);
		String last = (String) event.getParamAtIndex(5);
		
		HashMap<String, String> valuesHashMap = new HashMap<String, String>();
		valuesHashMap.put("city", city);
		valuesHashMap.put("aid", aid);
		valuesHashMap.put("type", type);
		valuesHashMap.put("sort", sort);
		valuesHashMap.put("order", order);
		valuesHashMap.put("last", last);
		
		JSONObject jsonObject = doPost("http://admin.api-server.example/api/api.php?m=Discount&a=groupplaza", valuesHashMap);
		JSONArray jsonArray = jsonObject.getJSONArray("list");
		List<Groupplaza> groupplazas = new ArrayList<Groupplaza>();
		for (int i = 0, j = jsonArray.length(); i < j; i++) {
			groupplazas.add(new Groupplaza(jsonArray.getJSONObject(i)));
		}
		// Callers read return params by position: 0 is the list, 1 is the cursor string and 2 is
		// the boolean.
		event.addReturnParam(groupplazas);
		event.addReturnParam(jsonObject.getString("last"));
		event.addReturnParam(jsonObject.getBoolean("hasmore"));
		event.setSuccess(true);
	}
}
