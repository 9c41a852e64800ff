/*
 * Fetches one page of nearby shares with num in the query and returns the page info followed by
 * the data array as Share objects.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.Share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNearbyShare extends HttpRunner {

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		// Param 0 must be a non-null Integer because it is unboxed to int before it is formatted
		// into num=%d.
		int num = (Integer) aEvent.getParamAtIndex(0);
		// 合成url
		String melody = String
				.format("http://admin.service.example/api/api.php?m=Share&a=nearby&num=%d",num);
		JSONObject jsonObject = doGet(melody);
		HttpPageParam pageParam = new HttpPageParam(jsonObject);
		List<Share> arrayList = new ArrayList<Share>();
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		for (int i = 0, j = jsonArray.length(); i < j; i++) {
			JSONObject jo = jsonArray.getJSONObject(i);
			Share share = new Share(jo);
			arrayList.add(share);
		}
		aEvent.addReturnParam(pageParam);
		aEvent.addReturnParam(arrayList);
		aEvent.setSuccess(true);
	}

}
