/*
 * Reads accost parameters with a GET and returns them as one flat List of Integer. Each numbered
 * group present adds a gold value then a msg value, so the list holds 0, 2 or 4 entries. For
 * example, a reply with only gold2=5 and msg2=3 gives [5, 3].
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Getaccostedparam extends HttpRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		
		JSONObject jo = doGet("http://api.example/api/api.php?m=Nearby&a=accostedparam");
		
		List<Integer> list = new ArrayList<Integer>();
		
		// Only "gold1" is checked for presence. "msg1" is read with getInt, which throws
		// JSONException if it is absent.
		if (jo.has("gold1")) {
			list.add(jo.getInt("gold1"));
			list.add(jo.getInt("msg1"));
		}
		
		if (jo.has("gold2")) {
			list.add(jo.getInt("gold2"));
			list.add(jo.getInt("msg2"));
		}
		
		event.addReturnParam(list);
		
		event.setSuccess(true);
	}

}
