/*
 * Reports share sid by formatting its id into the query of the reportshare URL and calling doGet.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

public class ReportShare extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String shareidString = (String)event.getParamAtIndex(0);
		String url = String.format("http://admin.server.example/api/api.php?m=Share&a=reportshare&sid=%s", shareidString);
		doGet(url);
		event.setSuccess(true);
	}

}
