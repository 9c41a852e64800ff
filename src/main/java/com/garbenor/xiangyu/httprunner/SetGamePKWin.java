/*
 * Reports a PK game win for the given uid and copies the reply's ok flag into the event's success.
 * A reply without ok makes getBoolean throw.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class SetGamePKWin extends HttpRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		 String id = (String) event.getParamAtIndex(0);
		
		 HashMap<String, String> hash = new HashMap<String, String>();
		 hash.put("uid",id);
		 JSONObject result =doPost("http://admin.service.example/api/api.php?m=Game&a=pkgamewin",hash);
        if (result.getBoolean("ok")){
        	event.setSuccess(true);
		}else {
			event.setSuccess(false);
		}
      }
}
