/*
 * Likes photo pid. Because onHandleHttpRet is overridden, doPost returns the body even when "ok"
 * is not true, and onEventRun branches on it itself. On success it returns "status", and when
 * status is 1 it also returns a list of SinglePhotoGood built from the "list" array in order.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.SinglePhotoGood;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoSendLike extends HttpRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		String pid = (String)event.getParamAtIndex(0);
		HashMap<String,String> valuesHashMap = new HashMap<String, String>();
		valuesHashMap.put("pid", pid);
		JSONObject jsonObject = doPost("http://admin.server.example/api/api.php?m=Photo&a=addlike", valuesHashMap);
		if (checkRequestSuccess(jsonObject)) {
			event.addReturnParam(jsonObject.getInt("status"));
			if (jsonObject.getInt("status") == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				int n = jsonArray.length();
				List<SinglePhotoGood> list = new ArrayList<SinglePhotoGood>();
				SinglePhotoGood good;
				JSONObject object;
				for (int i = 0;i<n;i++) {
					object = jsonArray.getJSONObject(i);
					good = new SinglePhotoGood(object);
					list.add(good);
				}
				event.addReturnParam(list);
			}
			event.setSuccess(true);
		}else if (jsonObject.has("errorid") && "40000".equals(jsonObject.get("errorid"))) {
			event.addReturnParam("40000");
		}
	}
	
	// returns the raw response without checking "ok", so failures can be inspected above
	@Override
	protected JSONObject onHandleHttpRet(String ret) throws Exception {
		XApplication.getLogger().info(getClass().getName() +" ret:" + ret);
		
		if(TextUtils.isEmpty(ret)){
			throw new StringIdException(R.string.toast_disconnect);
		}
		
		return new JSONObject(ret);
	}
}
