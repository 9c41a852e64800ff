/*
 * Fetches the nearby filter choices and collects the integer values of time1 to time4 into one
 * list, in that key order.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetNearbychoiceparam extends HttpRunner{
	@Override
	public void onEventRun(Event aEvent) throws Exception {
		JSONObject joParams = doGet("http://admin.service.example/api/api.php?m=Nearby&a=choiceparams");	
		List<Integer> time = new ArrayList<Integer>();
		// Each key is optional, so the list holds only the keys that are present and the positions
		// shift; with time1 and time3 present, the list has two items.
		if(joParams.has("time1")){
			int time_1 = joParams.getInt("time1");
			time.add(time_1);
		}
		if(joParams.has("time2")){
			int time_2 = joParams.getInt("time2");
			time.add(time_2);
		}
		if(joParams.has("time3")){
			int time_3 = joParams.getInt("time3");
			time.add(time_3);
		}
		if(joParams.has("time4")){
			int time_4 = joParams.getInt("time4");
			time.add(time_4);
		}
		aEvent.addReturnParam(time);
		aEvent.setSuccess(true);
	}
}
