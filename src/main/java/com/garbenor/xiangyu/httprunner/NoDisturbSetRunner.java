/*
 * One runner serves two event codes. The get code reads the no-disturb settings and returns open,
 * starttime, endtime and disturb as four ints in that order. The set code takes the same four ints
 * as params 0–3 and posts them.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.XHEventCode;

import java.util.HashMap;

import org.json.JSONObject;

public class NoDisturbSetRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		if(event.getEventCode() == XHEventCode.HTTP_GetNoDisturbSet){
			JSONObject jo = doGet("http://admin.server.example/api/api.php?m=Set&a=getchat");
			// getInt throws when a key is missing, which stops the runner before setSuccess, so
			// the caller never receives a partial set of values.
			int opentime = jo.getInt("open");
			event.addReturnParam(opentime);
			int starttime = jo.getInt("starttime");
			event.addReturnParam(starttime);
			int endtime = jo.getInt("endtime");
			event.addReturnParam(endtime);
			int disturb  = jo.getInt("disturb");
			event.addReturnParam(disturb);
			event.setSuccess(true);
		}else if(event.getEventCode() == XHEventCode.HTTP_SetNoDisturbSet){
			// All four params must be non-null Integers, or the unboxing cast throws. The first is
			// posted as "opentime", while the get response carries it as "open".
			int opentime = (Integer)event.getParamAtIndex(0);
			int starttime = (Integer)event.getParamAtIndex(1);
			int endtime = (Integer)event.getParamAtIndex(2);
			int disturb = (Integer)event.getParamAtIndex(3);
			
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("opentime", Integer.toString(opentime));
			mapValues.put("starttime", Integer.toString(starttime));
			mapValues.put("endtime", Integer.toString(endtime));
			mapValues.put("disturb", Integer.toString(disturb));
			JSONObject jo = doPost("http://admin.server.example/api/api.php?m=Set&a=setchat", mapValues);
			if(jo != null){
				event.setSuccess(true);
			}
		}
	}
}
