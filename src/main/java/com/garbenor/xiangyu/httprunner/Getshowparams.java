/*
 * Fetches nearby display parameters with a GET and returns the raw JSONObject unparsed, leaving
 * every field for the caller to read.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import org.json.JSONObject;

public class Getshowparams extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doGet("http://api.example/api/api.php?m=Nearby&a=parameter");
		event.addReturnParam(jo);
		event.setSuccess(true);
	}

}
