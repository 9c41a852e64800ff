/*
 * Posts gid and did to the Discount book endpoint and hands the whole JSON reply to OrderReserve,
 * which is returned as the single result parameter.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.OrderReserve;

import java.util.HashMap;

public class FindDiscountBook extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String gid = (String) event.getParamAtIndex(0);
		String did = (String) event.getParamAtIndex(1);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("gid", gid);
		values.put("did", did);
		
		event.addReturnParam(new OrderReserve(doPost("http://admin.api-server.example/api/api.php?m=Discount&a=book", values)));
		event.setSuccess(true);
	}

}
