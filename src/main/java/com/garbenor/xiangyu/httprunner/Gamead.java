/*
 * Fetches the game advertisements without form values. It returns them as one List of
 * Advertisement, one per element of the reply's "list" array, kept in server order.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.Advertisement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gamead extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		JSONObject jo=doPost("http://admin.app.example/api/api.php?m=Game&a=ad", null);
		
		JSONArray jsonArray=jo.getJSONArray("list");
		 int length=jsonArray.length();
         List<Advertisement>list=new ArrayList<Advertisement>();
         // If any element is not a JSON object, getJSONObject throws and the event never reaches
         // setSuccess.
         for(int i=0;i<length;i++){
       	  Advertisement advertisement=new Advertisement(jsonArray.getJSONObject(i));   	  
       	  list.add(advertisement);
         }
		
         event.addReturnParam(list);
		
		event.setSuccess(true);
		
	}
	

}
