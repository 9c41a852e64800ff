/*
 * Uploads a location, converted to a point string by XHApplication.locationToPoint. Success is set
 * only when the reply's status is 1; any other status leaves the event unsuccessful without an
 * error.
 */
package com.garbenor.xiangyu.httprunner;

import android.location.Location;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.XHApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadLocationRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		Location location = (Location) event.getParamAtIndex(0);
		
		String point = XHApplication.locationToPoint(location);
		
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("point", point);
		
		JSONObject result = doPost("http://admin.service.example/api/api.php?m=Location&a=upload", hash , null);
		int statues = result.getInt("status");
		if(statues == 1){
			event.setSuccess(true);
		}
	}
}
