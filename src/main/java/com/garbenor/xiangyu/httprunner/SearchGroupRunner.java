/*
 * Searches groups by number and name for one result page, posting both as form fields and turning
 * each element of the response's data array into a Group. The caller gets two return params in
 * this order: the list of groups, then the HttpPageParam built from the same response.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.Group;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGroupRunner extends HttpRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		Integer page = (Integer) event.getParamAtIndex(0);
		String number = (String) event.getParamAtIndex(1);
		String name = (String) event.getParamAtIndex(2);
		
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("number", number);
		hash.put("name", name);
		
		// A null page is sent as 0, so a caller may leave it out for the first page; a page of 3
		// is sent as num=3.
		JSONObject result = doPost(
				String.format(Locale.getDefault(), "http://admin.service.example/api/api.php?m=Group&a=searchgroup&num=%d", 
				page == null ? 0 : page), hash);
		
		HttpPageParam param = new HttpPageParam(result);
		JSONArray array = result.getJSONArray("data");
		int len = array.length();
		List<Group> groups = new ArrayList<Group>();
		for(int i=0;i<len;i++){
			groups.add(new Group(array.getJSONObject(i)));
		}
		
		event.addReturnParam(groups);
		event.addReturnParam(param);
		event.setSuccess(true);
	}

}
