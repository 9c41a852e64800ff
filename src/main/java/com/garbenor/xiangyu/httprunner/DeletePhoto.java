/*
 * Deletes the photo whose id is parameter 0 through the Photo delete endpoint. It returns the
 * reply status before deciding success.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

import org.json.JSONObject;

public class DeletePhoto extends HttpRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		
		
		String pid = (String) event.getParamAtIndex(0);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pid", pid);
		JSONObject jo = doPost("http://api.service.example/api/api.php?m=Photo&a=delete", map);
		int status =jo.getInt("status");
		
		// The status is added before any exception is thrown. It is also added for values other
		// than 1 and 2, which end without success.
		event.addReturnParam(status);
		
		if(status == 1){
			event.setSuccess(true);
		}else if(status == 2){
			throw new StringIdException(R.string.toast_delete_photo_fail_by_avatar);
		}
	}

}
