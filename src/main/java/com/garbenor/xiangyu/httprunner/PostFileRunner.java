/*
 * Uploads one file from params: type, path, progress runnable, handler and stop flag. It returns
 * the file's "url" and its "thumb", which is null when the response has none.
 */
package com.garbenor.xiangyu.httprunner;

import android.os.Handler;

import com.garbenor.core.Event;
import com.garbenor.utils.HttpUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class PostFileRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		// Uses toString, so the type may arrive as any object, e.g. Integer 1 becomes "1".
		String type = event.getParamAtIndex(0).toString();
		String filePath = (String) event.getParamAtIndex(1);
		HttpUtils.ProgressRunnable progress = (HttpUtils.ProgressRunnable)event.getParamAtIndex(2);
		Handler handler = (Handler)event.getParamAtIndex(3);
		AtomicBoolean sStop = (AtomicBoolean)event.getParamAtIndex(4);
		
		HashMap<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("type", type);
		
		// Type "1" asks for a 280×280 size and sends water=1 only when there is no progress
		// callback. Any upload with a progress callback adds chat=1; e.g. type "1" with no
		// progress sends type, height, width and water.
		if ("1".equals(type)) {
			valuesMap.put("height", "280");
			valuesMap.put("width", "280");
			if (progress == null) {
				valuesMap.put("water", "1");
			}
		}
		if (progress != null) {
			valuesMap.put("chat", "1");
		}

		HashMap<String, String> fileMap = new HashMap<String, String>();
		// The file path is sent under the form field "upfile".
		fileMap.put("upfile", filePath);

		JSONObject jsonObject = doPost("http://admin.server.example/api/api.php?m=Postfile&a=index", valuesMap, fileMap,progress,handler,sStop);
		String url = jsonObject.getString("url");
		String thumb = null;
		if(jsonObject.has("thumb")){
			thumb = jsonObject.getString("thumb");
		}
		
		event.addReturnParam(url);
		event.addReturnParam(thumb);
		event.setSuccess(true);
	}

}
