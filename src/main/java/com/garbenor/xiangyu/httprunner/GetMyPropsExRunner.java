/*
 * Fetches the user's shop items with a GET and returns them as one MyProps built from the whole
 * response.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.MyProps;

import org.json.JSONObject;

public class GetMyPropsExRunner extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		JSONObject jo = doGet("http://admin.service.example/api/api.php?m=Shop&a=myshop");
		aEvent.addReturnParam(new MyProps(jo));
		aEvent.setSuccess(true);
	}

}
