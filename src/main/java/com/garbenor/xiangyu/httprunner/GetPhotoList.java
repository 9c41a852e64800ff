/*
 * Fetches a page of photos for an event: reads a count and optional user id from its params, posts
 * the request, then appends the page info and the parsed photo list as return params, in that
 * order, before marking success.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPhotoList extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		int num = (Integer) event.getParamAtIndex(0);
		
		HashMap<String, String> map = null;
		// The uid is sent only when param 1 is non-null; otherwise a null map goes to doPost.
		if (event.getParamAtIndex(1) != null) {
			map = new HashMap<String, String>();
			map.put("uid", (String)event.getParamAtIndex(1));
		}
		
		JSONObject jObject = doPost(String.format("http://api.example/api/api.php?m=User&a=photolist&num=%d",num), map);
		HttpPageParam pageParam = new HttpPageParam(jObject);
		event.addReturnParam(pageParam);
		
		List<Photo> photos = new ArrayList<Photo>();
		// A missing "data" array throws here, so success is never set.
		JSONArray jArray = jObject.getJSONArray("data");
		for (int i = 0, count = jArray.length(); i < count; i++) {
			JSONObject jo = jArray.getJSONObject(i);
			Photo photo = new Photo(jo);
			photos.add(photo);
		}
		event.addReturnParam(photos);
		event.setSuccess(true);
	}

}
