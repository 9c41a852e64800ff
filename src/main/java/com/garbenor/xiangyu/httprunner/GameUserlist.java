/*
 * Lists the users tied to award aid one page at a time, sending aid and the "last" cursor. Each
 * "list" entry becomes a GroundUser. The users list comes back first and an HttpPageParam built
 * from the whole reply second, so callers read them by index.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.GroundUser;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameUserlist extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		String aid=(String)event.getParamAtIndex(0);
		String last=(String)event.getParamAtIndex(1);
		
		HashMap<String, String> valuesHashMap=new HashMap<String, String>();
		valuesHashMap.put("last", last);
		valuesHashMap.put("aid", aid);
		
		JSONObject jsonObject=doPost("http://admin.app.example/api/api.php?m=Game&a=userlist", valuesHashMap);
		
		List<GroundUser> users=new ArrayList<GroundUser>();
		// A missing "list" key makes getJSONArray throw, so success is set only after the whole
		// array is parsed.
		JSONArray jsonArray=jsonObject.getJSONArray("list");
		
		int count=jsonArray.length();
		for(int i=0;i<count;i++){
			users.add(new GroundUser(jsonArray.getJSONObject(i)));
		}
		
		event.addReturnParam(users);
		event.addReturnParam(new HttpPageParam(jsonObject));
		event.setSuccess(true);
	}
	
}
