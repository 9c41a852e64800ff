/*
 * Posts parameter 0 under the key fid to the Nearby addfocus endpoint. Status 1 marks success and
 * status 2 raises the not-enough-gold error.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

import org.json.JSONObject;

public class AddNearbyShow extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String  bid = (String) event.getParamAtIndex(0);
		HashMap<String, String> valuesHashMap = new HashMap<String,String>();
		valuesHashMap.put("fid", bid);
		JSONObject jo = doPost("http://api.service.example/api/api.php?m=Nearby&a=addfocus", valuesHashMap);
		// Any other status returns quietly, with success never set.
		int statues = jo.getInt("status");
		if(1 == statues){
			event.setSuccess(true);
		}else if(2 == statues){
			throw new StringIdException(R.string.toast_gold_not_enough);
		}
	}

}
