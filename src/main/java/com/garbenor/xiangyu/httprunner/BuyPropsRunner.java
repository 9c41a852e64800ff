/*
 * Buys a chat prop through the Shop buychat endpoint, accepting either a four-parameter form or a
 * shorter one. It maps the reply status to success or an error.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

import org.json.JSONObject;

public class BuyPropsRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		String propsId = (String) event.getParamAtIndex(0);
		HashMap<String, String> mapValues = new HashMap<String, String>();
		// With exactly four parameters, index 0 is sent as type and index 1 becomes the sid.
		// Otherwise index 0 itself is the sid, and no price or month is sent.
		if(event.getParams().length == 4){
			// the props page's form: type, prop id, price (coins), time (months); the chat scene's
			// is the price entry's sid, then the scene id
			mapValues.put("type", propsId);
			propsId = (String) event.getParamAtIndex(1);
			mapValues.put("money", (String) event.getParamAtIndex(2));
			mapValues.put("month", (String) event.getParamAtIndex(3));
		}
		mapValues.put("sid", propsId);
		JSONObject json = doPost("http://api.service.example/api/api.php?m=Shop&a=buychat", mapValues);
		int status = json.getInt("status");
		// Status 2 is too little gold and 3 a missing item. Other values return without success.
		if(status == 1){
			event.setSuccess(true);
		}else if(status == 2){
			throw new StringIdException(R.string.toast_gold_not_enough);
		}else if(status == 3){
			throw new StringIdException(R.string.toast_props_not_exists);
		}
	}

}
