/*
 * Asks the server to send a verification code to a phone number. The response is not read, and
 * success is set as soon as doPost returns.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.utils.Encrypter;

import java.util.HashMap;

public class GetPhoneCode extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		String phoneNum = (String) aEvent.getParamAtIndex(0);
		// phone number signed with a salted SHA-1 hash: "<phone>-<sha1(phone + salt)>"
		String str = Encrypter.encryptBySHA1(phoneNum +"12345678901234567890");
		String s = phoneNum+"-"+str;
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("phone", s);
		doPost("http://admin.service.example/api/api.php?m=Register&a=sendcode", maps);
		aEvent.setSuccess(true);
	}

}
