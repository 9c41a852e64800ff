/*
 * Loads one page of likes for a photo by posting "pid" and "last", taken from the first two event
 * parameters. It returns three values in a fixed order: an HttpPageParam built from the whole
 * response, a List of SinglePhotoGood from its "list" array, and the int "number". Callers read
 * results by position, so that order must be kept.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.SinglePhotoGood;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPhotoLike extends HttpRunner {
	
	@Override
	public void onEventRun(Event event) throws Exception{
		
		String pid = (String)event.getParamAtIndex(0);
		String last = (String)event.getParamAtIndex(1);
		
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("pid", pid);
			map.put("last", last);
			JSONObject jo = doPost("http://api.example/api/api.php?m=Photo&a=like", map);
			// The page info is added before the array is read. It stays return param 0 even though
			// "list" is parsed afterwards.
			event.addReturnParam(new HttpPageParam(jo));
			JSONArray array = jo.getJSONArray("list");
			List<SinglePhotoGood> ph = new ArrayList<SinglePhotoGood>();
			for(int i = 0, count = array.length();i < count;i++){
				JSONObject job = array.getJSONObject(i);
				SinglePhotoGood photos = new SinglePhotoGood(job);
				ph.add(photos);
			}
			event.addReturnParam(ph);
			// getInt throws JSONException when "number" is missing, so success is then never set.
			event.addReturnParam(jo.getInt("number"));
			event.setSuccess(true);
				
	}
}
