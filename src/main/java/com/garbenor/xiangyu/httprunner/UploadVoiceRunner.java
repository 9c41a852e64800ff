/*
 * Posts the given sound reference to the user sound action and sets success whenever doPost
 * returns, ignoring the reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class UploadVoiceRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String url = (String) event.getParamAtIndex(0);
		
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("sound", url);
		
		doPost("http://admin.service.example/api/api.php?m=User&a=sound", hash);
		
		event.setSuccess(true);
		
		
	}

}
