/*
 * Fetches a group's info by id with a GET and returns a GroupDetail built from that id and the
 * response.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.GroupDetail;

import java.util.Locale;

import org.json.JSONObject;

public class GetGroupDetailRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String id = (String) event.getParamAtIndex(0);
		// The id is inserted into the query string as is, and the same id is passed to
		// GroupDetail.
		JSONObject jo = doGet(String.format(Locale.getDefault(), "http://admin.api-host.example/api/api.php?m=Group&a=groupinfo&gid=%s", id));
		event.addReturnParam(new GroupDetail(id, jo));
		event.setSuccess(true);
	}

}
