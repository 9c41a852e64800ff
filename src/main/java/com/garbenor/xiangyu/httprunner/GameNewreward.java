/*
 * Asks the Game newreward action, with no form values, for the integer "number" field and returns
 * it as the single param.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import org.json.JSONObject;

public class GameNewreward extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		JSONObject jsonObject=doPost("http://admin.app.example/api/api.php?m=Game&a=newreward", null);
		
		int reward=jsonObject.getInt("number");
		
		event.addReturnParam(reward);
		event.setSuccess(true);
		
	}

}
