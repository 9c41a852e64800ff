/*
 * Posts a group id and paging cursor to the group people endpoint and returns the members as
 * GroupPurchaseDetailActivity.GroupMember objects, followed by the page parameters.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.activity.GroupPurchaseDetailActivity;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGrouppeople extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String gid = (String) event.getParamAtIndex(0);
		String last = (String) event.getParamAtIndex(1);
		
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("gid", gid);
		map.put("last", last);
		JSONObject jo = doPost("http://admin.api-host.example/api/api.php?m=Discount&a=grouppeople", map);
		// The page parameters are built only after every member parses, so a missing "list" or a
		// bad element adds no results and success is never set.
		JSONArray ja = jo.getJSONArray("list");
		int length = ja.length();
		List<GroupPurchaseDetailActivity.GroupMember> gList = new ArrayList<GroupPurchaseDetailActivity.GroupMember>();
		for(int index = 0; index < length; index++){
			gList.add(new GroupPurchaseDetailActivity.GroupMember(ja.getJSONObject(index)));
		}
		event.addReturnParam(gList);
		event.addReturnParam(new HttpPageParam(jo));
		event.setSuccess(true);
	}

}
