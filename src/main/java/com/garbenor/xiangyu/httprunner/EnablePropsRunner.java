/*
 * Handles two event codes with one Shop start request. HTTP_EnableProps sends type plus the props
 * id as sid; any other code sends type with close=1.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.XHEventCode;

import java.util.HashMap;

public class EnablePropsRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		// toString is used instead of a cast, so a type parameter that is not a String is still
		// accepted.
		String type = event.getParamAtIndex(0).toString();
		
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("type", type);
		
		if (event.getEventCode() == XHEventCode.HTTP_EnableProps) {
			String propsId = (String) event.getParamAtIndex(1);
			mapValues.put("sid", propsId);
		}else {
			mapValues.put("close", "1");
		}
		
		doPost("http://admin.api-server.example/api/api.php?m=Shop&a=start", mapValues);
		event.setSuccess(true);
	}

}
