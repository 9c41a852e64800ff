/*
 * Fetches one page of followed users from the Chat friend action, with type fixed to "2" and the
 * "last" cursor sent. Each "list" entry becomes a MyFriend. The list is returned first and the
 * HttpPageParam built from the whole reply second.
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

public class GetAttentionListRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String last=(String) event.getParamAtIndex(0);
		HashMap<String, String> mapvalues = new HashMap<String, String>();
		mapvalues.put("last", last);
		mapvalues.put("type", "2");
		JSONObject jo = doPost("http://admin.app.example/api/api.php?m=Chat&a=friend", mapvalues);
		// The page param is built before the list is parsed, but neither reaches the event unless
		// every entry parses.
		HttpPageParam param = new HttpPageParam(jo);
		JSONArray array = jo.getJSONArray("list");
		int length = array.length();
		List<MyFriend> fanses = new ArrayList<MyFriend>();
		for (int i = 0; i < length; i++) {
			JSONObject j=array.getJSONObject(i);
			MyFriend friend=new MyFriend(j);
			fanses.add(friend);
		}
		event.addReturnParam(fanses);
		event.addReturnParam(param);
		event.setSuccess(true);
	}

}
