/*
 * Posts a Game buy request, sending uid only when one was given, and acts on the reply's "status"
 * string.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;

import java.util.HashMap;

import org.json.JSONObject;

public class GameBuy extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String uid=(String)event.getParamAtIndex(0);
		
		HashMap<String, String> value=new HashMap<String, String>();
		if(uid!=null)
			value.put("uid", uid);
		
		JSONObject jo=doPost("http://admin.app.example/api/api.php?m=Game&a=buy", value);
		
			String statues=jo.getString("status");
			// "1" marks success and "2" throws the not-enough-gold StringIdException. Any other
			// value returns with the success flag unchanged.
			if("1".equals(statues)){
				
				event.setSuccess(true);
				
			}else if("2".equals(statues)){
				
				throw new StringIdException(R.string.toast_gold_not_enough);
				
			}
	}

}
