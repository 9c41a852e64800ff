/*
 * Posts the given text as the user's sign field and sets success as soon as doPost returns.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class SetSignRunner extends HttpRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		String text = (String) event.getParamAtIndex(0);
		
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("sign", text);
		
		doPost("http://admin.service.example/api/api.php?m=User&a=setsign", hash);		
		event.setSuccess(true);
	}
}
