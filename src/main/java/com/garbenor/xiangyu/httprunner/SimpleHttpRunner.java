/*
 * Base for list requests. onEventRun builds a form from an id and an optional last cursor, posts
 * it to the subclass's getUrl, and passes the reply to onRequestSuccess. By default that method
 * maps the list array through createObject and returns the items followed by an HttpPageParam.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleHttpRunner<T> extends HttpRunner{
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String id = (String) event.getParamAtIndex(0);
		String last = (String) event.getParamAtIndex(1);
		
		HashMap<String, String> hash = new HashMap<String, String>();
		String name = getIdName();
		// Under the default uid key, an empty id or the local user's own id is left out, so the
		// request goes without uid. Other keys are sent even when the id is null.
		if("uid".equals(name)){
			if(!TextUtils.isEmpty(id) && !IMKernel.isLocalUser(id)){
				hash.put("uid", id);
			}
		}else{
			hash.put(name, id);
		}
		
		if(!TextUtils.isEmpty(last)){
			hash.put("last", last);
		}
		
		JSONObject result = doPost(getUrl(), hash);
		onRequestSuccess(event,result);
	}
	
	/**
	 * Subclasses override this to send the id under another key; only "uid" gets the local-user
	 * check.
	 */
	protected String getIdName(){
		return "uid";
	}

	protected abstract String getUrl();
	
	protected abstract T createObject(JSONObject jObj) throws JSONException;
	
	protected void onRequestSuccess(Event event,JSONObject result) throws JSONException{
		JSONArray array = result.getJSONArray("list");
		int len = array.length();
		List<T> list = new ArrayList<T>();
		for(int i=0;i<len;i++){
			JSONObject jObj = array.getJSONObject(i);
			T t = createObject(jObj); 
			list.add(t);
		}
		event.addReturnParam(list);
		
		HttpPageParam param = new HttpPageParam(result);
		event.addReturnParam(param);
		
		event.setSuccess(true);
	}
}
