/*
 * Posts a user id under uid to the real name endpoint and returns the name string from the
 * response. A missing name key throws before success is set.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class GetOriginalUserNameRunner extends HttpRunner{
	@Override
	public void onEventRun(Event aEvent) throws Exception {
		String id = (String) aEvent.getParamAtIndex(0); 
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("uid",id);
		JSONObject jsonObject = doPost("http://admin.service.example/api/api.php?m=Chat&a=realname", maps);
		aEvent.addReturnParam(jsonObject.getString("name"));
		aEvent.setSuccess(true);
	}

}
