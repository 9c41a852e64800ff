/*
 * Builds a form from seven positional params, posts it to the nearby user endpoint and returns the
 * page info followed by the list array as GroundUser objects. The optional filters are always
 * sent, with an empty value when they are unset.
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

public class GetNearbyUserList extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		String last = (String) aEvent.getParamAtIndex(0);
		String  point = (String) aEvent.getParamAtIndex(1);
		int ismap= (Integer) aEvent.getParamAtIndex(2);
		String left=(String) aEvent.getParamAtIndex(3);
		String right=(String) aEvent.getParamAtIndex(4);
		Integer sex=(Integer) aEvent.getParamAtIndex(5);
		Integer time=(Integer) aEvent.getParamAtIndex(6);
		HashMap<String, String> maps = new HashMap<String, String>();
		// Only an ismap of 1 sends "1"; any other value, such as 0 or 2, sends an empty value.
		if (ismap==1) {
			maps.put("ismap","1" );
		}
		else {
			maps.put("ismap", "");
		}
		maps.put("last", last);
		maps.put("point", point);
		maps.put("left", left);
		maps.put("right", right);
		// A null sex and a time of 0 are both posted as empty values, so sex 1 with time 0 gives
		// sex=1 and an empty time.
		if (sex != null) {
			maps.put("sex", sex + "");
		}else {
			maps.put("sex", "");
		}
		if (time != 0) {
			maps.put("time", time + "");
		}else {
			maps.put("time", "");
		}
		JSONObject jObject=doPost("http://admin.service.example/api/api.php?m=Nearby&a=nearby", maps);
		HttpPageParam httpPageParam=new HttpPageParam(jObject);
		List<GroundUser> listUsers=new ArrayList<GroundUser>();
		JSONArray jsonArray=jObject.getJSONArray("list");
		int length=jsonArray.length();
		for (int i = 0; i < length; i++) {
			GroundUser groundUser=new GroundUser(jsonArray.getJSONObject(i));
			listUsers.add(groundUser);
		}
		aEvent.addReturnParam(httpPageParam);
		aEvent.addReturnParam(listUsers);
		aEvent.setSuccess(true);
	}

}
