/*
 * Posts a picture reference as the user's order photo and sets success once the request returns,
 * without reading the reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class SetOrderPhoto extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String pic = (String) event.getParamAtIndex(0);

		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("pic", pic);

		doPost("http://admin.service.example/api/api.php?m=User&a=orderphoto", hash);
		event.setSuccess(true);
	}
}
