/*
 * Removes the user in parameter 0 from the blacklist via the Chat outblack endpoint, setting
 * success without checking the reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class DeleteBlackListRunner  extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String id = (String) event.getParamAtIndex(0);
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("uid", id);
		doPost("http://api.service.example/api/api.php?m=Chat&a=outblack", mapValues);
		event.setSuccess(true);
		
	}

}
