/*
 * Posts a comment text with pid and cid to the photo comment action and sets success whenever
 * doPost returns, without reading the reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class SendComment extends HttpRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String pid = (String) event.getParamAtIndex(0);
		String cid = (String) event.getParamAtIndex(1);
		String text = (String) event.getParamAtIndex(2);
		
		HashMap<String, String> hash = new HashMap<String, String>();
		
		hash.put("pid", pid);
		hash.put("cid", cid);
		hash.put("text", text);
		
		doPost("http://admin.service.example/api/api.php?m=Photo&a=addcomment", hash);
		
		event.setSuccess(true);
	}
}
