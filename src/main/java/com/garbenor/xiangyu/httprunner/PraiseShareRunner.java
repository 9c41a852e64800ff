/*
 * Likes share sid by formatting its id into the query of the like URL and calling doGet. The
 * common parameters are then appended after sid.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.Locale;

public class PraiseShareRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String sid = (String)event.getParamAtIndex(0);
		String url = String.format(Locale.getDefault(), "http://admin.server.example/api/api.php?m=Share&a=like&sid=%s", sid);
		doGet(url);
		event.setSuccess(true);
	}

}
