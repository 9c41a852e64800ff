/*
 * Fetches one page of new photos with num in the query and returns the page info followed by the
 * data array as Photo objects.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.Photo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNewPhoto extends HttpRunner {

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		// Param 0 is unboxed, so it must be a non-null Integer; 2 gives num=2 in the url.
		int num = (Integer) aEvent.getParamAtIndex(0);
		// 合成url
		String url = String
				.format("http://admin.service.example/api/api.php?m=Hot&a=newphoto&num=%d",num);
		JSONObject jsonObject = doGet(url);
		HttpPageParam pageParam = new HttpPageParam(jsonObject);
		List<Photo> arrayList = new ArrayList<Photo>();
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int i = 0, j = jsonArray.length(); i < j; i++) {
			JSONObject jo = jsonArray.getJSONObject(i);
			Photo photo = new Photo(jo);
			arrayList.add(photo);
		}
		aEvent.addReturnParam(pageParam);
		aEvent.addReturnParam(arrayList);
		aEvent.setSuccess(true);
	}

}
