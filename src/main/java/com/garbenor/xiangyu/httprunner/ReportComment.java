/*
 * Reports comment cid by formatting it into the query of the reportcomment URL and calling doGet.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

public class ReportComment extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String cid = (String)event.getParamAtIndex(0);
		String url = String.format("http://admin.server.example/api/api.php?m=User&a=reportcomment&cid=%s", cid);
		doGet(url);
		event.setSuccess(true);
	}

}
