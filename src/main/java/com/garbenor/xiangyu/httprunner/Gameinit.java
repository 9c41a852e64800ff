/*
 * Initialises game state by posting the optional "new" value. The whole reply is wrapped in a
 * GameActivity.GameResult and returned as the single param.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.activity.GameActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class Gameinit extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String new_str=(String)event.getParamAtIndex(0);
		
		HashMap<String, String> values=new HashMap<String, String>();
		// A null value sends an empty form rather than a "new" key.
		if(new_str!=null){
			values.put("new", new_str);
		}
		
		JSONObject jo=doPost("http://admin.app.example/api/api.php?m=Game&a=init", values);
		
		event.addReturnParam(new GameActivity.GameResult(jo));
		
		event.setSuccess(true);
		
	}

}
