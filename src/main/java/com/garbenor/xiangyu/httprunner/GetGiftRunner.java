/*
 * Posts the paging cursor to the shop gift endpoint and returns one page of Gift objects, followed
 * by page parameters built from the same response.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.Gift;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGiftRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String last = (String) event.getParamAtIndex(0);
		
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("last", last);
		JSONObject jo = doPost("http://admin.api-host.example/api/api.php?m=Shop&a=gift", map);
		HttpPageParam p = new HttpPageParam(jo);
		// A missing "list" throws before anything is added, so no partial result is left on the
		// event.
		JSONArray ja = jo.getJSONArray("list");
		int length = ja.length();
		List<Gift> Gifts = new ArrayList<Gift>();
		for(int index = 0; index < length; index++){
			Gifts.add(new Gift(ja.getJSONObject(index)));
		}
		
		event.addReturnParam(Gifts);
		event.addReturnParam(p);
		event.setSuccess(true);
	}
}
