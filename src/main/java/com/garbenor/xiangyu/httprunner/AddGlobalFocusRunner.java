/*
 * Spends the Integer amount in parameter 0, sent as score, on the Focus into endpoint. The reply's
 * status becomes either success or a not-enough-gold error.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

import org.json.JSONObject;

public class AddGlobalFocusRunner extends HttpRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		Integer bid =  (Integer) event.getParamAtIndex(0);   //游币个数
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("score", String.valueOf(bid.intValue()));
		JSONObject jo = doPost("http://api.service.example/api/api.php?m=Focus&a=into", mapValues);
		// A reply without status counts as success. Status 1 succeeds, 0 throws, and any other
		// value returns without marking success.
		if(jo.has("status")){
			int status = jo.getInt("status");
			if(status == 1){
				event.setSuccess(true);
			}else if(status == 0){
				throw new StringIdException(R.string.toast_gold_not_enough);
			}
		}else{
			event.setSuccess(true);
		}
	}
}
