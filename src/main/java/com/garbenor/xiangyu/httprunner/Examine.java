/*
 * Posts gid and uid, taken from parameters 0 and 1, to the Discount examine endpoint and marks the
 * event successful without reading the reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class Examine extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String gid = (String) event.getParamAtIndex(0);
		String uid = (String) event.getParamAtIndex(1);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("gid", gid);
		value.put("uid", uid);

		doPost("http://admin.api-server.example/api/api.php?m=Discount&a=examine", value);
		event.setSuccess(true);
	}

}
