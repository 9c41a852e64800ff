/*
 * Deletes a comment by putting its id into the query string of a GET request. Success does not
 * depend on the reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

public class DeleteComment extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String cid = (String) event.getParamAtIndex(0);
		doGet(String.format("http://api.service.example/api/api.php?m=User&a=deletecomment&cid=%s", cid));
		event.setSuccess(true);
	}
}
