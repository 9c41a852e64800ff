/*
 * Fetches the nearby focus list with a GET and returns its list array as GroundUser objects. No
 * page info is returned, and success is set only after every element parses.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.GroundUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNearbyShowList extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		
		JSONObject jObject=doGet("http://admin.service.example/api/api.php?m=Nearby&a=focus");
		List<GroundUser> listUsers=new ArrayList<GroundUser>();
		JSONArray jsonArray=jObject.getJSONArray("list");
		int length=jsonArray.length();
		for (int i = 0; i < length; i++) {
			GroundUser groundUser=new GroundUser(jsonArray.getJSONObject(i));
			listUsers.add(groundUser);
		}
		aEvent.addReturnParam(listUsers);
		aEvent.setSuccess(true);
	}

}
