/*
 * Loads one page of the charm ranking from the Hot gracerank action, sending the given value as
 * "last". Each "list" entry is turned into a Charm.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.Charm;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCharmRank extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String num = (String)event.getParamAtIndex(0);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("last", num);
		JSONObject jsonObject = doPost("http://admin.app.example/api/api.php?m=Hot&a=gracerank",values);
		HttpPageParam httpPageParam = new HttpPageParam(jsonObject);
		JSONArray jsonArray = jsonObject.getJSONArray("list");
		List<Charm> wealths = new ArrayList<Charm>();
		int count = jsonArray.length();
		for(int n = 0;n< count;n++){
			wealths.add(new Charm(jsonArray.getJSONObject(n)));
		}
		// Unlike the other paged runners here, the HttpPageParam is return param 0 and the Charm
		// list is param 1. Callers must read them in that order.
		event.addReturnParam(httpPageParam);
		event.addReturnParam(wealths);
		event.setSuccess(true);
	}

}
