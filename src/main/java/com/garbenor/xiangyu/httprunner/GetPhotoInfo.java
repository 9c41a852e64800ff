/*
 * Fetches a user's photos with a POST and returns them as one List of photoInfo, built one per
 * element of the response's "data" array. With no first parameter the form is empty. Otherwise the
 * parameter is sent as "uid".
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.photoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPhotoInfo extends HttpRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject jo = null;
		// The null check only decides whether "uid" goes into the form. Both branches post to the
		// same URL.
		if(event.getParamAtIndex(0) == null){
			jo = doPost("http://api.example/api/api.php?m=User&a=photo", map);
		}else{
			String str = (String)event.getParamAtIndex(0);
			map.put("uid", str);
			jo = doPost("http://api.example/api/api.php?m=User&a=photo", map);
		}
		JSONArray datas = jo.getJSONArray("data");
		List<photoInfo> photos = new ArrayList<photoInfo>();
		
		for(int i = 0,size=datas.length(); i < size; ++i){
			JSONObject job = datas.getJSONObject(i);
			photoInfo photo = new photoInfo(job);
			photos.add(photo);
		}
		// This list is the only return param. A JSON error in the loop propagates out, so success
		// is set only after every element has parsed.
		event.addReturnParam(photos);
		event.setSuccess(true);
	}
}
