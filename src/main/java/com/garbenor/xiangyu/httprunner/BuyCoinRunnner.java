/*
 * Buys in-app currency by posting the Integer amount and an optional purchase code to the Money
 * buymoney endpoint. Only status 1 marks success.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class BuyCoinRunnner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		// Auto-unboxing throws NullPointerException if parameter 0 is null.
		int coin = (Integer) event.getParamAtIndex(0);   //游币个数
		Object[] params = event.getParams();
		String buy_code = "";
		// With a single parameter, the code is still sent, as an empty string, rather than left
		// out.
		if(params.length >= 2){
			buy_code = (String) event.getParamAtIndex(1);
		}
		
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("money", Integer.toString(coin));
		mapValues.put("code", buy_code);
		JSONObject json = doPost("http://api.service.example/api/api.php?m=Money&a=buymoney", mapValues);
		int status = json.getInt("status");
		if(status == 1){
			event.setSuccess(true);
		}
	}

}
