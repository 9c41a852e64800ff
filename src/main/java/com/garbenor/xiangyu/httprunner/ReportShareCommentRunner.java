/*
 * Reports a share comment by formatting its id into the cid query of the reportcomment URL and
 * calling doGet.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.Locale;

public class ReportShareCommentRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String id = (String)event.getParamAtIndex(0);
		String url = String.format(Locale.getDefault(), "http://admin.server.example/api/api.php?m=Share&a=reportcomment&cid=%s", id);
		doGet(url);
		event.setSuccess(true);
	}

}
