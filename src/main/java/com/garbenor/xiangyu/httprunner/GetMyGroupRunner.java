/*
 * Fetches one page of the user's groups, with num in the query, and returns the data array as
 * Group objects followed by the page info.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.Group;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMyGroupRunner extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		Integer num = (Integer) aEvent.getParamAtIndex(0);
		// A null param 0 is formatted as 0, so the url then ends in num=0.
		JSONObject jo = doGet(String.format(Locale.getDefault(), "http://admin.service.example/api/api.php?m=Group&a=mygroup&num=%d", num == null?0:num));
		HttpPageParam p = new HttpPageParam(jo);	
		JSONArray ja = jo.getJSONArray("data");
		int length = ja.length();
		List<Group> group = new ArrayList<Group>();
		for (int i = 0; i < length; i++) {
			Group gro = new Group(ja.getJSONObject(i));
			group.add(gro);
		}
		aEvent.addReturnParam(group);
		aEvent.addReturnParam(p);
		aEvent.setSuccess(true);
	}
	
}
