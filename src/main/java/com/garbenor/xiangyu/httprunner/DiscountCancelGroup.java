/*
 * Sends the first event parameter to the Discount cancelgroup endpoint under the key gid, then
 * marks the event successful without reading the reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

public class DiscountCancelGroup extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String did = (String) event.getParamAtIndex(0);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("gid", did);

		doPost("http://admin.api-server.example/api/api.php?m=Discount&a=cancelgroup", values);
		event.setSuccess(true);
	}

}
