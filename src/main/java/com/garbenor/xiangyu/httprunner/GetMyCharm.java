/*
 * Fetches the user's charm ranking with a GET and returns it as one MyCharm built from the whole
 * response object.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.MyCharm;

import org.json.JSONObject;

public class GetMyCharm  extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		JSONObject jObject=doGet("http://admin.service.example/api/api.php?m=Hot&a=mygracerank");
		MyCharm myCharm=new MyCharm(jObject);
		aEvent.addReturnParam(myCharm);
		aEvent.setSuccess(true);
	}

}
