/*
 * Reads the current fate number with a GET and returns the "number" field as an int.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

public class GetFateNum extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		event.addReturnParam(doGet("http://admin.api-host.example/api/api.php?m=Game&a=fatenum").getInt("number"));
		event.setSuccess(true);
	}

}
