/*
 * Posts the uid in parameter 0 to the User deletevisitors endpoint. It marks success without
 * inspecting the reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class DeleteVisitorRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String uid = (String) event.getParamAtIndex(0);

		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("uid", uid);
		doPost("http://api.service.example/api/api.php?m=User&a=deletevisitors", mapValues);

		event.setSuccess(true);
	}

}
