/*
 * Requests a verification code for a phone number. "phone" carries the number, a hyphen and a
 * SHA-1 digest of the number joined to a fixed suffix. No return params are ever added.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.utils.Encrypter;

import java.util.HashMap;

import org.json.JSONObject;

public class GetVerificationCodeRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String phone = (String)event.getParamAtIndex(0);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phone + "-"+ Encrypter.encryptBySHA1(phone + "12345678901234567890"));
		JSONObject jo = doPost("http://api.example/api/api.php?m=Register&a=sendcode", map);
		// Success is set only when doPost returns a non-null object. Otherwise the run ends
		// without setting it.
		if(jo != null){
			event.setSuccess(true);
		}
	}

}
