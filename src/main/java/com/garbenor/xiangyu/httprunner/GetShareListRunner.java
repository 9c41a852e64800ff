/*
 * Loads a page of shares with a POST, optionally for one user. A non-empty parameter 1 is sent as
 * "uid", while null or "" leaves the form map null. The run returns an HttpPageParam followed by a
 * List of Share built from "data".
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.Share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetShareListRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		Integer num = (Integer)event.getParamAtIndex(0);
		String uid = (String)event.getParamAtIndex(1);
		HashMap<String, String> map = null;
		if (!TextUtils.isEmpty(uid)) {
			map = new HashMap<String, String>();
			map.put("uid", uid);
		}
		
		// String.format here uses the default locale for %d, and a null num becomes 0. The form
		// map is passed even when it is null.
		JSONObject jo = doPost(String.format("http://api.example/api/api.php?m=Share&a=people&num=%d", num == null ? 0 : num.intValue()), map);
		HttpPageParam p = new HttpPageParam(jo);
		List<Share> shares = new ArrayList<Share>();
		
		JSONArray ja = jo.getJSONArray("data");
		for(int index = 0,length = ja.length();index < length;++index){
			shares.add(new Share(ja.getJSONObject(index)));
		}
		// Page info goes first and the list second, the opposite of GetShareCommentRunner.
		event.addReturnParam(p);
		event.addReturnParam(shares);
		event.setSuccess(true);
	}

}
