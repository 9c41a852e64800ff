/*
 * Deletes the share whose id is parameter 0 through a GET to the Share delshare endpoint, ignoring
 * the reply's content.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

public class DeleteShare  extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String shareId = (String) event.getParamAtIndex(0);
		
		doGet(String.format("http://api.service.example/api/api.php?m=Share&a=delshare&sid=%s", shareId));
		event.setSuccess(true);
	}
}
