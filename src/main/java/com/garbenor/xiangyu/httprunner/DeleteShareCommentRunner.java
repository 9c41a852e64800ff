/*
 * Deletes a share comment by formatting its id into a GET request with the default locale. Success
 * is set without checking the reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.Locale;

public class DeleteShareCommentRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String id = (String) event.getParamAtIndex(0);
		doGet(String.format(Locale.getDefault(), "http://api.service.example/api/api.php?m=Share&a=deletecomment&cid=%s",id));
		event.setSuccess(true);
	
	}

}
