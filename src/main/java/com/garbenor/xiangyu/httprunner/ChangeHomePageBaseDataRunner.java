/*
 * Posts a caller-built map of profile fields unchanged to the User editinfo endpoint. It reports
 * success without reading the reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class ChangeHomePageBaseDataRunner extends HttpRunner {
	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, String> mapValues = (HashMap<String, String>) event.getParamAtIndex(0);
		doPost("http://api.service.example/api/api.php?m=User&a=editinfo", mapValues);
		event.setSuccess(true);
	}
}
