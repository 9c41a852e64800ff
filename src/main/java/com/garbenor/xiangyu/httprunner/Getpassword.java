/*
 * Starts password recovery by email. It posts the address and turns the integer "status" in the
 * reply into an outcome. Status 1 marks success, 2 throws a StringIdException for an unknown
 * email, and any other value throws the generic request-failed message.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

import org.json.JSONObject;

public class Getpassword extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String email = (String) event.getParamAtIndex(0);
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("email", email);
		JSONObject jo = doPost("http://api.example/api/api.php?m=Login&a=emailpwd", hashMap);
		
		// getInt throws if "status" is missing, so a reply without it also fails the run.
		int status = jo.getInt("status");
		
		if(status == 1){
			event.setSuccess(true);
			event.setSuccess(true);
		}else if(status == 2){
			throw new StringIdException(R.string.toast_email_not_exits);
		}else{
			throw new StringIdException(R.string.request_failed);
		}
	}

}
