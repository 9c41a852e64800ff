/*
 * Posts a discount id and paging cursor to the group list endpoint and turns each "list" element
 * into a GroupPurchaseListActivity.MakeGroup. It returns that list followed by the page
 * parameters.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.activity.GroupPurchaseListActivity;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGrouplist extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String did = (String) event.getParamAtIndex(0);
		String last = (String) event.getParamAtIndex(1);
		
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("did", did);
		map.put("last", last);
		JSONObject jo = doPost("http://admin.api-host.example/api/api.php?m=Discount&a=grouplist", map);
		// The page parameters are built only after the list parses, so a missing or malformed
		// "list" adds no results at all.
		List<GroupPurchaseListActivity.MakeGroup> gList = new ArrayList<GroupPurchaseListActivity.MakeGroup>();
		JSONArray ja = jo.getJSONArray("list");
		int length = ja.length();
		for(int index = 0; index < length; index++){
			gList.add(new GroupPurchaseListActivity.MakeGroup(ja.getJSONObject(index)));
		}
		event.addReturnParam(gList);
		event.addReturnParam(new HttpPageParam(jo));
		event.setSuccess(true);
	}

}
