/*
 * Forwards five string parameters to the Discount joingroup endpoint as did, gid, people, name and
 * phone, in index order 0 to 4. It reports success once the post returns and ignores the response
 * body.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class DiscountJoinGroup extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String did = (String) event.getParamAtIndex(0);
		String gid = (String) event.getParamAtIndex(1);
		String people = (String) event.getParamAtIndex(2);
		String name = (String) event.getParamAtIndex(3);
		String phone = (String) event.getParamAtIndex(4);
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("did", did);
		hashMap.put("gid", gid);
		hashMap.put("people", people);
		hashMap.put("name", name);
		hashMap.put("phone", phone);

		doPost("http://admin.api-server.example/api/api.php?m=Discount&a=joingroup", hashMap);
		event.setSuccess(true);
	}

}
