/*
 * Asks the server to send a verification code to a phone number. The phone field carries the
 * number, a dash, and a SHA1 signature of the number with a fixed suffix. Success is set once
 * doPost returns, and the reply body is ignored.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.utils.Encrypter;

import java.util.HashMap;

public class SendPhoneVerifyCodeRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String phone = (String) event.getParamAtIndex(0);

		HashMap<String, String> hash = new HashMap<String, String>();
		// phone number followed by a salted SHA1 signature of itself
		hash.put("phone", phone + '-'
				+ Encrypter.encryptBySHA1(phone + "12345678901234567890"));

		doPost("http://admin.service.example/api/api.php?m=Register&a=sendcode", hash);

		event.setSuccess(true);
	}
}
