/*
 * Fetches nearby groups by type and page number and returns Group objects followed by the page
 * info. Data entries that carry no gid are skipped.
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

public class GetNearbyGroupRunner extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		Integer type = (Integer) aEvent.getParamAtIndex(0);
		Integer  num = (Integer) aEvent.getParamAtIndex(1);
		// type is unboxed and must not be null, while a null num becomes 0; type 2 with num null
		// gives type=2&num=0.
		JSONObject jo = doGet(String.format(Locale.getDefault(), "http://admin.service.example/api/api.php?m=Group&a=nearby&type=%d&num=%d", type.intValue(),num == null?0:num));
		HttpPageParam p = new HttpPageParam(jo);
		JSONArray ja = jo.getJSONArray("data");
		List<Group> groups = new ArrayList<Group>();
		int l = ja.length();
		for (int i = 0; i < l; i++) {
			JSONObject json = ja.getJSONObject(i);
			// Three entries with one lacking gid yield two groups.
			if (!json.has("gid")) {
				continue;
			}
			Group gro = new Group(json);
			groups.add(gro);
		}
		aEvent.addReturnParam(groups);
		aEvent.addReturnParam(p);
		aEvent.setSuccess(true);
	}

}
