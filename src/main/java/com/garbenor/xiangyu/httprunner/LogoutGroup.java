/*
 * Leaves group gid by posting its id to the logoutgroup endpoint. Any server failure propagates as
 * an exception before setSuccess is reached.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class LogoutGroup extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String gid = (String)event.getParamAtIndex(0);
		HashMap<String,String> valuesHashMap = new HashMap<String, String>();
		valuesHashMap.put("gid", gid);
		
		doPost("http://admin.server.example/api/api.php?m=Discount&a=logoutgroup",valuesHashMap);
		event.setSuccess(true);
	}

}
