/*
 * Binds an email address by posting it, tagged with a SHA-1 digest, together with the password in
 * parameter 1 to the Set bindemail endpoint.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.utils.Encrypter;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

import org.json.JSONObject;

public class BindEmailRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String email = (String) event.getParamAtIndex(0);
		String pwd = (String) event.getParamAtIndex(1);
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("email",(new StringBuilder(String.valueOf(email))).append("-").append(Encrypter.encryptBySHA1((new StringBuilder(String.valueOf(email))).append("12345678901234567890").toString())).toString());
		// The password goes out exactly as passed in.
		mapValues.put("password", pwd);
		
		JSONObject json = doPost("http://api.service.example/api/api.php?m=Set&a=bindemail", mapValues);
		int status = json.getInt("status");
		// Status 2 means the address is already bound and 3 a wrong password. Other values leave
		// success unset.
		if(status == 1){
			event.setSuccess(true);
		}else if(status == 2){
			throw new StringIdException(R.string.toast_email_has_binded);
		}else if(status == 3){
			throw new StringIdException(R.string.toast_pwd_error);
		}
	}

}
