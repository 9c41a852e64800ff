/*
 * Reads or writes the user's privacy setting and phone, choosing the branch by event code. An
 * event with any other code gets no request and no success. The get branch returns the privacy int
 * first and the phone string second.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.XHEventCode;

import java.util.HashMap;

import org.json.JSONObject;

public class SetPositionRunner extends HttpRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		if(event.getEventCode() == XHEventCode.HTTP_GetPositionSet){
			JSONObject result = doGet("http://admin.service.example/api/api.php?m=Set&a=getprivacy");
			
			int status = result.getInt("privacy");
			event.addReturnParam(status);
			event.addReturnParam(result.getString("phone"));
			event.setSuccess(true);
			
		}else if(event.getEventCode() == XHEventCode.HTTP_SetPositionSet){
			Integer set = (Integer) event.getParamAtIndex(0);
			String phone = (String) event.getParamAtIndex(1);
			
			// A null privacy value and an empty phone are left out of the form, so a call with
			// neither posts an empty map.
			HashMap<String, String> hash = new HashMap<String, String>();
			if (set != null)
				hash.put("privacy", "" + set);
			
			if(!TextUtils.isEmpty(phone))
				hash.put("phone", phone);
			doPost("http://admin.service.example/api/api.php?m=Set&a=setprivacy", hash);
			event.setSuccess(true);
		}
	}
}
