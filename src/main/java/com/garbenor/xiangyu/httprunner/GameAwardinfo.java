/*
 * Fetches one award by aid and returns its pic, name and info strings as three return params in
 * that order. getString throws a JSONException if any key is absent, so the event is then never
 * marked successful.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class GameAwardinfo extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String aid=(String)event.getParamAtIndex(0);
		
		HashMap<String, String> value=new HashMap<String, String>();
		value.put("aid", aid);
		
		JSONObject jo=doPost("http://admin.app.example/api/api.php?m=Game&a=awardinfo", value);
		
		event.addReturnParam(jo.getString("pic"));
		event.addReturnParam(jo.getString("name"));
		event.addReturnParam(jo.getString("info"));
		
		event.setSuccess(true);
		
	}

}
