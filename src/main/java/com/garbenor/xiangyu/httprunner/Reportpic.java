/*
 * Reports photo pid and returns the server's "status" int as the only return param. A missing
 * status throws before setSuccess.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class Reportpic extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String pid = (String)event.getParamAtIndex(0);
		HashMap<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("pid", pid);
		
		JSONObject jsonObject = doPost("http://admin.server.example/api/api.php?m=Photo&a=report", hashMap);
		event.addReturnParam(jsonObject.getInt("status"));
		event.setSuccess(true);
	}
}
