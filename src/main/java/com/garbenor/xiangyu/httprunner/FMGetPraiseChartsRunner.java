/*
 * Pages through the Find star ranking. It sends the last cursor and returns the next cursor, the
 * hasmore flag and the FMCharts entries, in that order.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.FMCharts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMGetPraiseChartsRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		String last = (String) event.getParamAtIndex(0);
		
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("last", last);
		
		JSONObject jsonObject = doPost("http://admin.api-server.example/api/api.php?m=Find&a=star", mapValues);
		
		String laString = null;
		boolean hasmore = false;
		List<FMCharts> chartsLst = new ArrayList<FMCharts>();
		try {
			// last is read before list. A reply without it still sets success, but with a null
			// cursor, hasmore false and no entries, since the catch only prints.
			laString = jsonObject.getString("last");
			hasmore = jsonObject.getBoolean("hasmore");
			JSONArray jsonObjs = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
				FMCharts fmCharts = new FMCharts(jsonObj);
				chartsLst.add(fmCharts);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		event.addReturnParam(laString);
		event.addReturnParam(hasmore);
		event.addReturnParam(chartsLst);
		event.setSuccess(true);
	}

}
