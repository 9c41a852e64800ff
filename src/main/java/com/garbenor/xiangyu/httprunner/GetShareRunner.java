/*
 * Fetches the details of one share by id with a GET and returns a single Share built from the
 * entire response object.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.Share;

import java.util.Locale;

import org.json.JSONObject;

public class GetShareRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String sid = (String)event.getParamAtIndex(0);
		JSONObject jo = doGet(String.format(Locale.getDefault(), "http://api.example/api/api.php?m=Share&a=detail&sid=%s", sid));
		
		event.addReturnParam(new Share(jo));
		event.setSuccess(true);
	}

}
