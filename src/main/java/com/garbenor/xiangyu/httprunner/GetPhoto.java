/*
 * Posts a page number and a type to the hot photo endpoint and returns the data array as photoInfo
 * objects. Bad elements are tolerated once at least one element has parsed.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.photoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPhoto extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		int num = (Integer) aEvent.getParamAtIndex(0);
		int type = (Integer) aEvent.getParamAtIndex(1);
		HashMap<String, String> map = new HashMap<String, String>();
		// Both ints are sent as decimal strings, so num 3 with type 1 posts num=3 and type=1.
		map.put("num", num + "");
		map.put("type", type + "");
		JSONObject jObject = doPost(
				"http://admin.service.example/api/api.php?m=Hot&a=photo", map);
		JSONArray jsonArray = jObject.getJSONArray("data");
		List<photoInfo> photoInfos = new ArrayList<photoInfo>();
		for (int i = 0, j = jsonArray.length(); i < j; i++) {
			
			// If elements 0 and 1 parse and element 2 throws, the loop stops with two items and
			// success is set. If element 0 throws, the exception propagates.
			try {
				JSONObject jObject2 = jsonArray.getJSONObject(i);
				photoInfo photoInfo = new photoInfo(jObject2);
				photoInfos.add(photoInfo);
			} catch (Exception e) {
				e.printStackTrace();
				
				// keep what was parsed so far; fail only if nothing could be read
				if (photoInfos.size() > 0){
					break;
				}else {
					throw e;
				}
				
			}
		}
		aEvent.addReturnParam(photoInfos);
		aEvent.setSuccess(true);
	}
}
