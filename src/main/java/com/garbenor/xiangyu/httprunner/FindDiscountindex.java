/*
 * Posts the did parameter to the Discount index endpoint and returns the entire reply wrapped in
 * one MerchantFreferentialInfo object.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.MerchantFreferentialInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class FindDiscountindex extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String did = (String)event.getParamAtIndex(0);
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("did", did);
		
		JSONObject jsonObject = doPost("http://admin.api-server.example/api/api.php?m=Discount&a=index", values);
		
		event.addReturnParam(new MerchantFreferentialInfo(jsonObject));
		event.setSuccess(true);
	}

}
