/*
 * Posts a paging cursor to the passed-store list endpoint and returns MerchantHead objects
 * followed by the page info. Success comes from the response's ok flag instead of being fixed to
 * true.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MerchantHead;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPassedListRunner extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		// String.valueOf accepts any param type, so either a number or a String cursor becomes the
		// posted last value.
		String s=String.valueOf(aEvent.getParamAtIndex(0));
		HashMap<String, String> maps=new HashMap<String,String>();
		maps.put("last", s);
		System.out.println("last"+s);
		JSONObject jo=doPost("http://admin.service.example/api/api.php?m=Addstore&a=pass", maps);
		HttpPageParam p=new HttpPageParam(jo);
		JSONArray ja=jo.getJSONArray("list");
		ArrayList<MerchantHead> infos=new ArrayList<MerchantHead>();
		for(int i=0;i<ja.length();i++){
			JSONObject j=ja.getJSONObject(i);
			MerchantHead info=new MerchantHead(j);
			infos.add(info);
		}
		aEvent.addReturnParam(infos);
		aEvent.addReturnParam(p);
		aEvent.setSuccess(jo.getBoolean("ok"));
	}

}
