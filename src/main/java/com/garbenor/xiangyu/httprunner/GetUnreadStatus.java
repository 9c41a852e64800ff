/*
 * Fetches unread counters with a GET that takes no parameters and returns them wrapped in one
 * UnreadStatus. Any request or parse exception propagates before success is set.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.UnreadStatus;

import org.json.JSONObject;

public class GetUnreadStatus extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doGet("http://api.example/api/api.php?m=User&a=menu");
		event.addReturnParam(new UnreadStatus(jo));
		event.setSuccess(true);
	}

}
