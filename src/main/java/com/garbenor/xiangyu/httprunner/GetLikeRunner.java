/*
 * Posts an optional user id and paging cursor to the like list endpoint. It returns the entries as
 * Like objects followed by the page info, so the list comes first here, unlike the photo runners.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.Like;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 *  关 注 列 表
 *  
 *  */
public class GetLikeRunner extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		String uid=(String) aEvent.getParamAtIndex(0);
		String last= (String) aEvent.getParamAtIndex(1);
		HashMap<String, String> maps = new HashMap<String, String>();
		// TextUtils.isEmpty is true for null and for zero length, so such values are left out of
		// the form entirely. With both values empty, the post has no fields.
		if (!TextUtils.isEmpty(uid)) {
			maps.put("uid", uid);
		}
		if (!TextUtils.isEmpty(last)) {
			maps.put("last", last);
		}
		JSONObject jo = doPost("http://admin.service.example/api/api.php?m=User&a=like", maps);
		JSONArray ja = jo.getJSONArray("list");
		int length = ja.length();
		List<Like> likes = new ArrayList<Like>();
		for (int i = 0; i < length; i++) {
			Like like = new Like(ja.getJSONObject(i));
			likes.add(like);
		}
		aEvent.addReturnParam(likes);
		aEvent.addReturnParam(new HttpPageParam(jo));
		aEvent.setSuccess(true);
	}

}
