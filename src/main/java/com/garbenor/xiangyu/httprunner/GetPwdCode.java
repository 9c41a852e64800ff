/*
 * Posts three string parameters, with the password replaced by its MD5 digest, and returns the
 * server's integer "status" as the only result. Success is set whenever a status can be read,
 * whatever its value, so callers must inspect the status themselves.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.utils.Encrypter;

import java.util.HashMap;

import org.json.JSONObject;

public class GetPwdCode extends HttpRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String code = (String) event.getParamAtIndex(0);
		String phonenum = (String) event.getParamAtIndex(1);
		String pwd = (String) event.getParamAtIndex(2);
		
		// Only the MD5 digest of the third parameter is sent, under "password".
		String s = Encrypter.encryptByMD5(pwd);
		HashMap<String, String> hashMap =new HashMap<String, String>();
		hashMap.put("phone", code);
		hashMap.put("code", phonenum);
		hashMap.put("password",s);
		
		JSONObject jObject = doPost("http://api.example/api/api.php?m=Login&a=phonepwd", hashMap);
		int status = jObject.getInt("status");
		
		event.addReturnParam(status);
		event.setSuccess(true);
	}

}
