/*
 * Loads one page of a score ranking by posting parameter 0 as "last". It returns an HttpPageParam
 * followed by a List of Wealth built from the "list" array.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.Wealth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWealthRank extends HttpRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String num = (String) event.getParamAtIndex(0);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("last", num);
		JSONObject jo = doPost("http://api.example/api/api.php?m=Hot&a=scorerank", map);
		HttpPageParam p = new HttpPageParam(jo);
		event.addReturnParam(p);
		
		List<Wealth> wealths = new ArrayList<Wealth>();
		// The list is added as a return param before the loop fills it. A JSON error during the
		// loop propagates out, so setSuccess is then never reached.
		event.addReturnParam(wealths);
		
		JSONArray ja = jo.getJSONArray("list");
		for(int index = 0,length = ja.length();index < length;++index){
			wealths.add(new Wealth(ja.getJSONObject(index)));
		}
		event.setSuccess(true);
	}

}
