/*
 * Posts a group id to the discount group endpoint and wraps the whole JSON response in one
 * GroupParchase, which is the only result.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.GroupParchase;

import java.util.HashMap;

public class GetDiscountDetail extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		// Param 0 must be a String or null, because any other type fails the cast.
		String gid = (String) event.getParamAtIndex(0);
		
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("gid", gid);
		GroupParchase pchase = new GroupParchase((doPost("http://admin.api-host.example/api/api.php?m=Discount&a=group", map)));
		event.addReturnParam(pchase);
		event.setSuccess(true);
	}

}
