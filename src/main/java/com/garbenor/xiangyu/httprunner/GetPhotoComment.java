/*
 * Posts a photo id and a paging cursor to the comment endpoint. It returns, in order, the page
 * info, the list array as SinglePhotoTalk objects and the integer under number.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.SinglePhotoTalk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPhotoComment extends HttpRunner{
	
	@Override
	public void onEventRun(Event aEvent) throws Exception {
		String pid = (String) aEvent.getParamAtIndex(0);
		String last = (String) aEvent.getParamAtIndex(1);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("pid", pid);
		values.put("last", last);
		JSONObject jObject = doPost("http://admin.service.example/api/api.php?m=Photo&a=comment", values);
		// The page info is added before the list is parsed, so if parsing or the number lookup
		// throws, the event already holds it but setSuccess(true) is never reached.
		HttpPageParam httpPageParam = new HttpPageParam(jObject);
	    aEvent.addReturnParam(httpPageParam);
		
		JSONArray jsonArray = jObject.getJSONArray("list");
		int ll = jsonArray.length();
		List<SinglePhotoTalk> photoTalks = new ArrayList<SinglePhotoTalk>();
		for (int i = 0; i < ll; i++) {
			SinglePhotoTalk photo =  new SinglePhotoTalk(jsonArray.getJSONObject(i));
			photoTalks.add(photo);
		}
		aEvent.addReturnParam(photoTalks);
		int number =  jObject.getInt("number");
		aEvent.addReturnParam(number);
		aEvent.setSuccess(true);
	}

}
