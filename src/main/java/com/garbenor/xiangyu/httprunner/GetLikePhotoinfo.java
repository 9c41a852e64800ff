/*
 * Requests the liked-photo info with num in the query string and returns the data array as a list
 * of photoInfo. Success is set only when every element parses.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.photoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLikePhotoinfo extends HttpRunner {

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		// Param 0 is unboxed to int, so it must be a non-null Integer; %s then prints it in
		// decimal, so 20 gives num=20.
		int num = (Integer)aEvent.getParamAtIndex(0);
		// 合成url
		String url = String
				.format("http://admin.service.example/api/api.php?m=Set&a=mylikephotoinfo&num=%s",num);
		JSONObject jsonObject = doGet(url);
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		List<photoInfo> listPhotoInfos = new ArrayList<photoInfo>();
		for (int i = 0, j = jsonArray.length(); i < j; i++) {
			JSONObject jObject = jsonArray.getJSONObject(i);
			photoInfo photoInfo = new photoInfo(jObject);
			listPhotoInfos.add(photoInfo);
		}
		aEvent.addReturnParam(listPhotoInfos);
		aEvent.setSuccess(true);
	}

}
