/*
 * Posts a new password for a phone number. "phone" carries the number, a hyphen and a SHA-1 digest
 * of the number joined to a fixed suffix. "pwd" carries the MD5 digest of the second parameter.
 * The response body is never read.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.utils.Encrypter;

import java.util.HashMap;

public class GetPwdNew extends HttpRunner{
	

	@Override
	public void onEventRun(Event event) throws Exception {
		String phone = (String) event.getParamAtIndex(0);
		String pwdcode = (String) event.getParamAtIndex(1);
		
		String nowpwd=Encrypter.encryptBySHA1(phone + "12345678901234567890");
		nowpwd = phone+"-"+nowpwd;
		String pwdCode = Encrypter.encryptByMD5(pwdcode);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", nowpwd);
		map.put("pwd", pwdCode);
		
		// Success is set whenever doPost returns without throwing, whatever the reply contains.
		doPost("http://api.example/api/api.php?m=Set&a=getpwdnew", map);
		
		event.setSuccess(true);
	}

}
