/*
 * Posts a user id to the chat user info endpoint and returns a HomePageBaseInfo built from that id
 * and the response.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.xiangyu.model.HomePageBaseInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取个人基本信息
 */
public class GetHomePageBaseInfo extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String imUser = (String) event.getParamAtIndex(0);
		// A null or empty id falls back to the local IM user, and that resolved id, not the
		// original param, is what HomePageBaseInfo receives.
		if(TextUtils.isEmpty(imUser))
			imUser = IMKernel.getLocalUser();
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("uid", imUser);
		JSONObject jo = doPost("http://admin.api-host.example/api/api.php?m=Chat&a=userinfo", map);
		event.addReturnParam(new HomePageBaseInfo(imUser, jo));
		event.setSuccess(true);
	}
}
