/*
 * Fetches one page of the type 1 chat friend list for the current user and returns the MyFriend
 * objects first and the page parameters second.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MyFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendListRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String last = (String) event.getParamAtIndex(0);

		HashMap<String, String> map=new HashMap<String, String>();
		map.put("last", last);
		// GetFansListRunner posts to the same endpoint with type 3 and an optional uid, while this
		// runner sends no uid.
		map.put("type", "1");
		JSONObject jo = doPost("http://admin.api-host.example/api/api.php?m=Chat&a=friend", map);
		HttpPageParam p = new HttpPageParam(jo);
		JSONArray ja = jo.getJSONArray("list");
		int length = ja.length();
		List<MyFriend> fanses = new ArrayList<MyFriend>();
		for(int index = 0; index < length; index++){
			fanses.add(new MyFriend(ja.getJSONObject(index)));
		}
		event.addReturnParam(fanses);
		event.addReturnParam(p);
		event.setSuccess(true);
	}
}
