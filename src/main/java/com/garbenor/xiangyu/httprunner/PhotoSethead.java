/*
 * Makes photo pid the user's head photo by posting its id to the sethead endpoint. Success is set
 * only after doPost returns without throwing.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class PhotoSethead extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String pid = (String)event.getParamAtIndex(0);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("pid", pid);
		
		doPost("http://admin.server.example/api/api.php?m=User&a=sethead", values);
		event.setSuccess(true);
	}

}
