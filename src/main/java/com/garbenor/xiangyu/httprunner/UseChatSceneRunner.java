/*
 * Applies a chat background scene for a uid, optionally naming the prop as cid and the count as
 * type. Status 1 means success, status 2 throws the expired-scene string error, and any other
 * status leaves the event unsuccessful.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

import org.json.JSONObject;

public class UseChatSceneRunner extends HttpRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		String uid = (String) event.getParamAtIndex(0);
		String propsId = (String) event.getParamAtIndex(1);
		Object propCountObj = event.getParamAtIndex(2);
		// Any object is accepted as the count and sent through toString, so an Integer 3 becomes
		// "3".
		String propCount = propCountObj == null ? null : propCountObj.toString();
		
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("uid", uid);
		if(!TextUtils.isEmpty(propsId)){
			hash.put("cid", propsId);
		}
		if(propCount != null){
			hash.put("type", propCount);
		}
		
		JSONObject result = doPost("http://admin.service.example/api/api.php?m=Chat&a=background", hash);
		int status = result.getInt("status");
		
		if(status == 1){
			// Only a request sent without type gets the pic string returned.
			if(propCount == null){
				event.addReturnParam(result.getString("pic"));
			}
			event.setSuccess(true);
		}else if(status == 2){
			throw new StringIdException(R.string.toast_chatscene_expired);
			
		}
	}

}
