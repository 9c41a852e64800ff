/*
 * Fetches video upload settings with a GET that takes no parameters and returns them as one
 * VideoUploadParam. Success is reached only when wrapping the response throws nothing.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.VideoUploadParam;

import org.json.JSONObject;

public class GetUploadVideoParamRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doGet("http://api.example/api/api.php?m=User&a=videotime");
		event.addReturnParam(new VideoUploadParam(jo));
		event.setSuccess(true);
	}

}
