/*
 * Removes a member's admin role in a group through the Group admindown endpoint, with gid in
 * parameter 0 and uid in parameter 1. Each failing status is turned into its own message.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

import org.json.JSONObject;

public class CancelAdminRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String gid = (String) event.getParamAtIndex(0);
		String uid = (String) event.getParamAtIndex(1);
		
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("uid", uid);
		mapValues.put("gid", gid);
		
		JSONObject json = doPost("http://api.service.example/api/api.php?m=Group&a=admindown", mapValues);
		int status = json.getInt("status");
		
		// Status 2 means not a member, 3 not an admin, and 4 no permission. Unlisted statuses
		// leave success unset.
		if(status ==1){
			event.setSuccess(true);
		}else if(status == 2){
			throw new StringIdException(R.string.toast_group_no_this_member);
		}else if(status == 3){
			throw new StringIdException(R.string.toast_this_member_not_admin);
		}else if(status == 4){
			throw new StringIdException(R.string.toast_rise_admin_fail_by_no_permission);
		}
	}


	
}
