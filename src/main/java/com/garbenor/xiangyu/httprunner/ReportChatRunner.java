/*
 * Reports user uid together with the given ids, which are posted under "cid". Param 0 goes through
 * toString, so a numeric uid is accepted.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class ReportChatRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String uid = event.getParamAtIndex(0).toString();
		String cids = (String)event.getParamAtIndex(1);
		HashMap<String,String> mapValues = new HashMap<String, String>();
		mapValues.put("uid", uid);
		mapValues.put("cid", cids);
		
		doPost("http://admin.server.example/api/api.php?m=Chat&a=report", mapValues);
		event.setSuccess(true);
	}

}
