/*
 * Loads one chat scene's detail by id, which is sent as "gid". It returns a ChatSceneDetail built
 * from that id and the whole reply.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.ChatSceneDetail;

import java.util.HashMap;

import org.json.JSONObject;

public class GetChatSceneDetailRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String id=(String)event.getParamAtIndex(0);
		HashMap<String, String> mapValues=new HashMap<String, String>();
		mapValues.put("gid",id);
		JSONObject jo=doPost("http://admin.app.example/api/api.php?m=Shop&a=chatinfo",mapValues);
		event.addReturnParam(new ChatSceneDetail(id, jo));
		event.setSuccess(true);
	}

}
