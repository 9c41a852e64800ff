/*
 * Follows the user in parameter 0 through the User follow endpoint. Each reply status is mapped to
 * success or its own error message.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

import org.json.JSONObject;

public class AttentionRunner extends HttpRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String uid = (String) event.getParamAtIndex(0);
		// An empty or null uid skips the request entirely, so setSuccess is never called.
		if(!TextUtils.isEmpty(uid)){
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("uid", uid);
			// Parameter 1 is optional. Only an Integer equal to 1 adds check=1, and any other
			// Integer leaves the field out.
			if(event.getParamAtIndex(1) != null){
				if(((Integer) event.getParamAtIndex(1)) == 1){
					mapValues.put("check", "1");
				}
			}
			
			JSONObject json = doPost("http://api.service.example/api/api.php?m=User&a=follow", mapValues);
			int status = json.getInt("status");
			// Statuses 0, 2 and 3 each throw their own message. An unlisted status returns without
			// success.
			if(status == 0) {
				throw new StringIdException(R.string.toast_attention_more);
			}else if(status == 1){
				event.setSuccess(true);
			}else if(status == 2){
				throw new StringIdException(R.string.toast_attention_vip_more);
			}else if(status == 3){
				throw new StringIdException(R.string.toast_attention_black);
			}
		}
	}

}
