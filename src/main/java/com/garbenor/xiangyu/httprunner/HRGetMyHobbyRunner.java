/*
 * Loads a page of liked-item history by posting "last". It returns three values in order: the next
 * "last" cursor, the "hasmore" flag and a List of HRMyHobby. JSON errors are caught and printed,
 * not thrown, so the run still reports success with whatever was parsed before the error.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HRMyHobby;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HRGetMyHobbyRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		String last = (String) event.getParamAtIndex(0);
		
		HashMap<String, String> hashMap=new HashMap<String, String>();
		hashMap.put("last", last);
		
		JSONObject jsonObject = doPost("http://api.example/api/api.php?m=History&a=like",hashMap);
		
		List<HRMyHobby> list=new ArrayList<HRMyHobby>();
		
		boolean hasmore =false;
		
		String lastId=null;
		
		// If "last" is missing, lastId stays null and hasmore stays false. If an element fails
		// partway through, the list keeps the items parsed before it.
		try {
			
			lastId = jsonObject.getString("last");
			hasmore = jsonObject.getBoolean("hasmore");
			JSONArray jsonObjs=jsonObject.getJSONArray("list");
			
			for (int i =0 ;i<jsonObjs.length();i++) {
				
				// The cast throws ClassCastException for an element that is not an object. The
				// JSONException handler below does not catch it.
				JSONObject jsonObj=(JSONObject)jsonObjs.opt(i);
				HRMyHobby hrReserveRecord= new HRMyHobby(jsonObj);
				
				list.add(hrReserveRecord);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		event.addReturnParam(lastId);
		event.addReturnParam(hasmore);
		event.addReturnParam(list);
		
		event.setSuccess(true);
		
	}
}
