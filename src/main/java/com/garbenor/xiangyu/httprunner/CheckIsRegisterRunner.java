/*
 * Checks whether an account can register by posting the caller's map to the Register check
 * endpoint. The reply status becomes success or an error.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckIsRegisterRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		HashMap<String, String> mapValues = (HashMap<String, String>) event.getParamAtIndex(0);
		JSONObject json = doPost("http://api.service.example/api/api.php?m=Register&a=check", mapValues);
		int status = json.getInt("status");
		// Status -1 with type "1" means the email is taken, and with type "2" the phone is taken.
		// Any other type falls through without throwing.
		if (status == -1) {
			if ("1".equals(mapValues.get("type"))) {
				throw new StringIdException(R.string.toast_email_had_registered);
			} else if ("2".equals(mapValues.get("type"))) {
				throw new StringIdException(R.string.toast_cphone_had_registered);
			}
		} else if (status == 1) {
			event.setSuccess(true);
		} else if (status == 2) {
			throw new StringIdException(R.string.toast_ip_forbid);
		}
		// Reached only when nothing was thrown, so the status is returned even for values that did
		// not set success.
		event.addReturnParam(status);
	}

}
