/*
 * Requests one page of friends' shares by page number and returns the page parameters first, then
 * a list of Share objects.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.Share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendShare extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {

		// Param 0 must be a non-null Integer, because null fails when unboxed.
		int num = (Integer)event.getParamAtIndex(0);
		JSONObject jsonObject = doGet(String.format(
				"http://admin.api-host.example/api/api.php?m=Share&a=friend&num=%d", num));
		HttpPageParam httpPageParam = new HttpPageParam(jsonObject);
		List<Share> shares = new ArrayList<Share>();
		// Items here come from "data", not "list".
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		int length = jsonArray.length();
		for(int i=0; i<length; i++){
			shares.add(new Share(jsonArray.getJSONObject(i)));
		}
		
		event.addReturnParam(httpPageParam);
		event.addReturnParam(shares);
		
		event.setSuccess(true);
	}
}
