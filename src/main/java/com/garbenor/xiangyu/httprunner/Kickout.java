/*
 * Removes user uid from group gid by posting both ids to the kickout endpoint. The event is marked
 * successful only when doPost returns without throwing.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class Kickout extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String gid = (String)event.getParamAtIndex(0);
		String uid = (String)event.getParamAtIndex(1);
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("gid", gid);
		valuesMap.put("uid", uid);

		doPost("http://admin.server.example/api/api.php?m=Discount&a=kickout", valuesMap);
		event.setSuccess(true);
	}

}
