/*
 * Runs a filtered user search. Seven criteria from the query UserInfo (sex, age, height, weight,
 * distance, purpose, marriage) are posted with the "last" cursor. The reply yields three return
 * params in order: a UserInfo list from "list", an HttpPageParam from the whole reply, and the
 * query UserInfo echoed back.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAdvancedSearchRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		UserInfo info = (UserInfo) event.getParamAtIndex(0);
		String last=(String)event.getParamAtIndex(1);
		
		HttpPageParam p = null;
		
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("last",last);
		mapValues.put("sex", info.getSex());
		mapValues.put("age", info.getAge());
		// The form keys differ from the getters: height and weight go out as user_height and
		// user_weight, and getMarry as marriage.
		mapValues.put("user_height", info.getHeight());
		mapValues.put("user_weight", info.getWeight());
		mapValues.put("distance", info.getDistance());
		mapValues.put("purpose", info.getPurpose());
		mapValues.put("marriage", info.getMarry());
		// Prints the query's toString to standard output before the request.
		System.out.println(info.toString());
		JSONObject jo = doPost("http://admin.app.example/api/api.php?m=Search&a=condition", mapValues);
		p = new HttpPageParam(jo);
		JSONArray ja = jo.getJSONArray("list");

		ArrayList<UserInfo> Users = new ArrayList<UserInfo>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject j = ja.getJSONObject(i);
			UserInfo userInfo = new UserInfo(j);
			Users.add(userInfo);
		}
		event.addReturnParam(Users);
		event.addReturnParam(p);
		event.addReturnParam(info);
		event.setSuccess(true);
	}
}
