/*
 * Fetches the account's binding info and returns its email field. getString throws if the reply
 * has no email.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import org.json.JSONObject;

public class CheckBindEmailRunner extends HttpRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject json = doGet("http://api.service.example/api/api.php?m=Set&a=getbind");
		String email = json.getString("email");
		event.addReturnParam(email);
		event.setSuccess(true);
	}

}
