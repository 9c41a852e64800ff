/*
 * Registers an account from a caller-built value map and interprets the "status" the server
 * returns. Status 1 returns the IM login and password. Status -1 means the account is already
 * registered, reported per "type" (1 email, 2 phone). Status 2 means the phone is not bound, and
 * any other status is a failed registration.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class NormalRegisterRunner extends HttpRunner {
	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, String> mapValues = (HashMap<String, String>)event.getParamAtIndex(0);
		// The phone value is added to the caller's own map, which is changed in place.
		mapValues.put("phone",XHApplication.getPhoneCheckSet(false));
		JSONObject jsonObject = doPost("http://admin.server.example/api/api.php?m=Register&a=register",mapValues,null);
		int status = jsonObject.getInt("status");
		if (status == -1) {
			// When status is -1 and type is neither "1" nor "2", nothing is thrown and the event
			// stays unsuccessful.
			if ("1".equals(mapValues.get("type"))) {
				throw new StringIdException(R.string.toast_email_had_registered);
			}else if ("2".equals(mapValues.get("type"))) {
				throw new StringIdException(R.string.toast_cphone_had_registered);
			}
		}else if (status == 1) {
			String imUser = jsonObject.getString("imlogin");
			String imPwd = jsonObject.getString("impassword");
			
			event.addReturnParam(imUser);
			event.addReturnParam(imPwd);
			event.setSuccess(true);
		}else if (status == 2) {
			throw new StringIdException(R.string.cphone_phonenobind);
		}else{
			throw new StringIdException(R.string.toast_register_fail);
		}
	}

}
