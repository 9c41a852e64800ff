/*
 * Uploads a photo by path with optional info, area and sound fields plus the user's phone. When
 * the reply's status is 1, it returns the new photo's pid.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.XHApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadPhotoRunner extends HttpRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String path = (String) event.getParamAtIndex(0);
		
		// An empty path returns before any request, so the event stays unsuccessful.
		if(TextUtils.isEmpty(path))
			return;
		
		String info = (String) event.getParamAtIndex(1);
		String area = (String) event.getParamAtIndex(2);
		String upVoice = (String) event.getParamAtIndex(3);
		
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("pic", path);
		if(!TextUtils.isEmpty(info))
			hash.put("info", info);
		if(!TextUtils.isEmpty(area))
			hash.put("area", area);
		if(!TextUtils.isEmpty(upVoice))
			hash.put("sound", upVoice);
		hash.put("phone", XHApplication.getPhone());
		
		JSONObject result = doPost("http://admin.service.example/api/api.php?m=Photo&a=upload", hash);
		int status = result.getInt("status");
		
		if(status == 1){
			event.setSuccess(true);
			
			// Success is already set at this point, so a reply without data, a first element or
			// pid only loses the returned pid. The exception is printed and not rethrown.
			try {
				event.addReturnParam(result.getJSONArray("data").getJSONObject(0).getString("pid"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
