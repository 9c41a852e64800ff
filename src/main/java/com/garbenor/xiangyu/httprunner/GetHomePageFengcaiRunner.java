/*
 * Posts to the user index endpoint, optionally for a given user, and wraps the response in one
 * Fengcai as the only result.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.Fengcai;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取个人风采
 */
public class GetHomePageFengcaiRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String imUser = (String) event.getParamAtIndex(0);
		// For a null or empty id the map stays null, so doPost gets no uid.
		HashMap<String, String> map = null;
		if(!TextUtils.isEmpty(imUser)){
			map=new HashMap<String, String>();
			map.put("uid", imUser);
		}
		
		JSONObject jo = doPost("http://admin.api-host.example/api/api.php?m=User&a=index", map);
		Fengcai fc = new Fengcai(jo);
		event.addReturnParam(fc);
		event.setSuccess(true);
	}
}
