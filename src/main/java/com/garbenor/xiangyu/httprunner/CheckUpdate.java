/*
 * Posts with no form values to the Set checknew endpoint. The whole reply is wrapped in an
 * UpdateInfo returned to the caller.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.UpdateInfo;

import org.json.JSONObject;

public class CheckUpdate extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doPost("http://api.service.example/api/api.php?m=Set&a=checknew", null);
		event.addReturnParam(new UpdateInfo(jo));
		event.setSuccess(true);
	}

}
