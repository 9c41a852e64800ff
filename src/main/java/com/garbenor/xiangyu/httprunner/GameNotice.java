/*
 * Posts cid and id to the Game notice action and always marks success once a reply is parsed.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.HashMap;

import org.json.JSONObject;

public class GameNotice extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		
		String cid=(String)event.getParamAtIndex(0);
		String id=(String)event.getParamAtIndex(1);
		
		HashMap<String, String> values=new HashMap<String, String>();
		values.put("cid", cid);
		values.put("id", id);
		
		JSONObject jsonObject=doPost("http://admin.app.example/api/api.php?m=Game&a=notice", values);
		// lid is returned only when the reply has that key, so callers see either zero or one
		// return param.
		if(jsonObject.has("lid")){
			event.addReturnParam(jsonObject.getString("lid"));
		}
		
		
		event.setSuccess(true);
		
	}

}
