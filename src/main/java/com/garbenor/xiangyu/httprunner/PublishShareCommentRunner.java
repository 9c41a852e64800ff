/*
 * Posts comment text "info" on share sid together with cid, all three taken as String params in
 * that order. Success is set only after doPost returns without throwing.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class PublishShareCommentRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String sid = (String)event.getParamAtIndex(0);
		String cid = (String)event.getParamAtIndex(1);
		String info = (String)event.getParamAtIndex(2);
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("sid", sid);
		mapValues.put("cid", cid);
		mapValues.put("info", info);
		doPost("http://admin.server.example/api/api.php?m=Share&a=sendcomment", mapValues);
		event.setSuccess(true);
	}

}
