/*
 * Lists submitted stores a page at a time. It posts "last", builds a MerchantHead from five string
 * fields of each "list" element, and returns the list followed by an HttpPageParam. Unlike most
 * runners here, success comes from the response's "ok" boolean instead of being set
 * unconditionally.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MerchantHead;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSubmitedListRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		// String.valueOf accepts a parameter of any type, and a null parameter is sent as the text
		// "null".
		String last = String.valueOf(event.getParamAtIndex(0));
		
		HashMap<String, String> map= new HashMap<String, String>();
		map.put("last",last);
		
		JSONObject jo = doPost("http://api.example/api/api.php?m=Addstore&a=submitted", map);
		
		HttpPageParam p = new HttpPageParam(jo);
		
		JSONArray ja = jo.getJSONArray("list");
		
		ArrayList<MerchantHead> list = new ArrayList<MerchantHead>();
		// Every field is read with getString, which throws JSONException when a field is missing.
		// One incomplete element aborts the whole run.
		for(int i=0;i<ja.length();i++){
			JSONObject j = ja.getJSONObject(i);
			MerchantHead info = new MerchantHead();
			info.setName(j.getString("name"));
			info.setPic(j.getString("pic"));
			info.setClassify(j.getString("classify"));
			info.setTime(j.getString("time"));
			info.setStatus(j.getString("status"));
			list.add(info);
		}
		event.addReturnParam(list);
		
		event.addReturnParam(p);
		// Both return params are already added when "ok" is read. A missing "ok" throws after they
		// are set, and false leaves them in place with success false.
		boolean b = jo.getBoolean("ok");
		event.setSuccess(b);

	}

}
