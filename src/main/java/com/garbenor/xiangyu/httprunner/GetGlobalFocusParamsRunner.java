/*
 * Issues a GET with no arguments to the focus parameter endpoint and returns the full response
 * wrapped in a single GlobalFocusParams.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.GlobalFocusParams;

import org.json.JSONObject;

/**
 * 获取关注参数
 */
public class GetGlobalFocusParamsRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doGet("http://admin.api-host.example/api/api.php?m=Focus&a=parameter");
		GlobalFocusParams p = new GlobalFocusParams(jo);
		event.addReturnParam(p);
		event.setSuccess(true);
	}
}
