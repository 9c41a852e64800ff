/*
 * Fetches one page of the blacklist using the "last" cursor. It returns the parsed entries and
 * then an HttpPageParam built from the reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MyFriend;

import java.util.HashMap;

import org.json.JSONObject;

public class GetBlackListRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String last=(String)event.getParamAtIndex(0);
		HashMap<String, String> mapValues=new HashMap<String, String>();
		mapValues.put("last", last);
		
		JSONObject jo=doPost("http://admin.app.example/api/api.php?m=Chat&a=blacklist", mapValues);
		HttpPageParam p=new HttpPageParam(jo);
		
		// The reply, the key "list" and MyFriend.class are handed to JsonParseUtils.parseArrays,
		// and its result becomes return param 0.
		event.addReturnParam(JsonParseUtils.parseArrays(jo, "list", MyFriend.class));
        event.addReturnParam(p);
		event.setSuccess(true);
	}

}
