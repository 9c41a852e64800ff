/*
 * Posts two media paths from the event's first two params, plus the XHUtils description of the
 * location as area when one is given. Success is set once the request returns.
 */
package com.garbenor.xiangyu.httprunner;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.XHUtils;

import java.util.HashMap;

public class UploadVideoRunner extends HttpRunner {
	@Override
	public void onEventRun(Event event) throws Exception {
		String imagSrc = (String) event.getParamAtIndex(0);
		String videosrc = (String) event.getParamAtIndex(1);
		AMapLocation location = (AMapLocation) event.getParamAtIndex(2);

		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("videosrc", imagSrc);
		hash.put("videopicsrc", videosrc);

		// A null location only leaves area out of the form.
		if (location != null) {
			hash.put("area", XHUtils.getLocationDesc(location));
		}
		doPost("http://admin.service.example/api/api.php?m=User&a=upvideo", hash);

		event.setSuccess(true);
	}
}
