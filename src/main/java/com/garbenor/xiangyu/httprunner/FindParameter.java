/*
 * Reads the Find parameter reply as two lists: FMMainClassification objects built from each list
 * entry, and FMDistrict objects built from the aid and area of each arealist entry. Nothing is
 * caught, so any JSON error propagates and the event is never marked successful.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.FMDistrict;
import com.garbenor.xiangyu.model.FMMainClassification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindParameter extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String cid = (String)event.getParamAtIndex(0);
		HashMap<String, String> valuesHashMap = new HashMap<String, String>();
		valuesHashMap.put("cid", cid);
		
		JSONObject jsonObject = doPost("http://admin.api-server.example/api/api.php?m=Find&a=parameter", valuesHashMap);
		JSONArray jsonArray = jsonObject.getJSONArray("list");
		
		List<FMMainClassification> list1 = new ArrayList<FMMainClassification>();
		for (int i = 0, j = jsonArray.length(); i < j; i++) {
			list1.add(new FMMainClassification(jsonArray.getJSONObject(i)));
		}
		
		// jsonArray is reused for arealist; both lists are returned, classifications first.
		jsonArray = jsonObject.getJSONArray("arealist");
		List<FMDistrict> list2 = new ArrayList<FMDistrict>();
		for (int i = 0, j = jsonArray.length(); i < j; i++) {
			list2.add(new FMDistrict(jsonArray.getJSONObject(i).getString("aid"), jsonArray.getJSONObject(i).getString("area")));
		}
		event.addReturnParam(list1);
		event.addReturnParam(list2);
		event.setSuccess(true);
	}

}
