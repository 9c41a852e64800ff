/*
 * Queries the Game checkinfo endpoint and returns its status. A reply without status leaves
 * nothing returned and success unset.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import org.json.JSONObject;

public class CheckInfo extends HttpRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jsonObject = doGet(String.format("http://api.service.example/api/api.php?m=Game&a=checkinfo"));
		if(jsonObject.has("status")){
			event.addReturnParam(jsonObject.getInt("status"));
			event.setSuccess(true);
		}
	}

}
