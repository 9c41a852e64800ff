/*
 * Requests one page of a group's members by page number and group id, then returns the page
 * parameters first and the GroundUser objects read from "data" second.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.GroundUser;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupUser extends HttpRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		// Param 0 is the page number as a non-null Integer and param 1 is the group id.
		int num = (Integer)event.getParamAtIndex(0);

		String gid = (String) event.getParamAtIndex(1);
		JSONObject jsonObject = doGet(String.format(
				"http://admin.api-host.example/api/api.php?m=Group&a=groupuser&gid=%s&num=%d",gid, num));
		HttpPageParam httpPageParam = new HttpPageParam(jsonObject);
		event.addReturnParam(httpPageParam);
		List<GroundUser> lists = new ArrayList<GroundUser>();
		// If "data" is missing, the page parameters are already added but success is never set.
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		int length = jsonArray.length();
		for(int i=0; i<length; i++){
			lists.add(new GroundUser(jsonArray.getJSONObject(i)));
		}
		event.addReturnParam(lists);
		event.setSuccess(true);
	}
}
