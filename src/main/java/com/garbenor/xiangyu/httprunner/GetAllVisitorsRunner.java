/*
 * Pages through a visitor list and returns the Visitor list followed by an HttpPageParam built
 * from the same reply. The list is for another user when a uid is given, and for the caller
 * otherwise.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.Visitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllVisitorsRunner extends HttpRunner {
	
	/**
	 * onEventRun takes its endpoint from here, so an override changes the target while keeping the
	 * same form and parsing.
	 */
	protected String getExcuteUrl(){
		return "http://admin.app.example/api/api.php?m=User&a=viewlist";
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		String id=(String)event.getParamAtIndex(0);
		String last=(String)event.getParamAtIndex(1);
		HashMap<String, String> mapValues=new HashMap<String, String>();
		// uid is sent only for a non-empty id that is not the local user, so passing the local
		// user's own id gives the same request as passing none.
		if(!TextUtils.isEmpty(id)&&!IMKernel.isLocalUser(id))
			mapValues.put("uid", id);
		// An empty or null cursor is left out of the form rather than sent blank.
		if(!TextUtils.isEmpty(last))
			mapValues.put("last", last);
		JSONObject jo=doPost(getExcuteUrl(), mapValues);
		
		JSONArray ja = jo.getJSONArray("list");
		List<Visitor> list=new ArrayList<Visitor>();
		int length=ja.length();
		for(int index=0;index<length;index++){
			list.add(new Visitor(ja.getJSONObject(index)));
		}
		HttpPageParam p=new HttpPageParam(jo);
		event.addReturnParam(list);
		event.addReturnParam(p);
		event.setSuccess(true);
	}
	
}
