/*
 * Fetches the user's score ranking with a GET and returns it as one MyWealth built from the whole
 * response object.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.MyWealth;

import org.json.JSONObject;

public class GetMyWealth extends HttpRunner {

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		JSONObject jObject = doGet("http://admin.service.example/api/api.php?m=Hot&a=myscorerank");
		MyWealth myWealth = new MyWealth(jObject);
		aEvent.addReturnParam(myWealth);
		aEvent.setSuccess(true);
	}

}
