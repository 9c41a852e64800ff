/*
 * Fetches the hot-list settings with a GET and returns the integers under hot, new, rich and charm
 * as four return params, in that order.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import org.json.JSONObject;

public class GetHotParam extends HttpRunner{
	@Override
	public void onEventRun(Event aEvent) throws Exception {
		JSONObject joParams = doGet("http://admin.service.example/api/api.php?m=Hot&a=param");
		aEvent.addReturnParam(joParams.getInt("hot"));
		aEvent.addReturnParam(joParams.getInt("new"));
		aEvent.addReturnParam(joParams.getInt("rich"));
		aEvent.addReturnParam(joParams.getInt("charm"));
		aEvent.setSuccess(true);
	}
	
}
