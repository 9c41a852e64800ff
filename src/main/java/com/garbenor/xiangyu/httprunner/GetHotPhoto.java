/*
 * Posts a paging cursor to the hot photo list endpoint and turns the reply into page info and a
 * list of HotPhoto, returned in that order.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HotPhoto;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetHotPhoto extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		// Param 0 must be a String cursor, and it is posted under the key last.
		String last = (String) aEvent.getParamAtIndex(0);
		HashMap<String, String> vanlues=new HashMap<String, String>();
		vanlues.put("last", last);
		JSONObject joParams = doPost("http://admin.service.example/api/api.php?m=Hot&a=photolist", vanlues);
		HttpPageParam pageParam=new HttpPageParam(joParams);
		List<HotPhoto> listUsers=new ArrayList<HotPhoto>();
		JSONArray jsonArray=joParams.getJSONArray("list");
		int length=jsonArray.length();
		for (int i = 0; i <length; i++) {
			// Each list element becomes one HotPhoto. A missing list key or a non-object element
			// throws, so setSuccess(true) is never reached.
			HotPhoto photo=new HotPhoto(jsonArray.getJSONObject(i));
			listUsers.add(photo);
		}
		aEvent.addReturnParam(pageParam);
		aEvent.addReturnParam(listUsers);
		aEvent.setSuccess(true);
	}

}
