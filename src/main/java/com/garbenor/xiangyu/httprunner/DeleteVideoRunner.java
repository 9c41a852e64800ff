/*
 * Posts parameter 0 as videoid to the User delvideo endpoint. It marks the event successful
 * regardless of what the reply holds.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class DeleteVideoRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String ids = (String) event.getParamAtIndex(0);
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("videoid", ids);
		doPost("http://api.service.example/api/api.php?m=User&a=delvideo", mapValues);
		event.setSuccess(true);
	}

}
