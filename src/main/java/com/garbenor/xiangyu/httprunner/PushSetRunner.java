/*
 * One runner serves two event codes. The get code returns the chat, friend and share switches as
 * ints in that order. The set code posts chat and friend, plus share when a third param is given.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.XHEventCode;

import java.util.HashMap;

import org.json.JSONObject;

public class PushSetRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		if(event.getEventCode() == XHEventCode.HTTP_GetPushSet){
			JSONObject jo = doGet("http://admin.server.example/api/api.php?m=Set&a=getpush");
			// A missing key makes getInt throw, so the event is not marked successful.
			int chat = jo.getInt("chat");
			event.addReturnParam(chat);
			int friend = jo.getInt("friend");
			event.addReturnParam(friend);
			// the share switch, which SetPushActivity reads third
			event.addReturnParam(jo.getInt("share"));
			event.setSuccess(true);
		}else if(event.getEventCode() == XHEventCode.HTTP_SetPushSet){
			// The first two params must be non-null Integers, or the unboxing cast throws.
			int chat = (Integer)event.getParamAtIndex(0);
			int friend = (Integer)event.getParamAtIndex(1);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("chat", Integer.toString(chat));
			mapValues.put("friend", Integer.toString(friend));
			// SetPushActivity sends the share switch third; SetSoundActivity sends none
			if(event.getParamAtIndex(2) != null){
				// Uses toString, so the share switch can be passed as any object.
				mapValues.put("share", event.getParamAtIndex(2).toString());
			}
			JSONObject jo = doPost("http://admin.server.example/api/api.php?m=Set&a=setpush", mapValues);
			if(jo != null){
				event.setSuccess(true);
			}
		}
	}

}
