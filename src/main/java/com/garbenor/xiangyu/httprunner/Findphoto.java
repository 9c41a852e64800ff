/*
 * Requests one photo's details for a pid and returns them on the event. onEventRun builds the
 * form, posts it, and checks the reply's "ok" field. If "ok" is "true", it returns a photoInfo
 * stamped with the requested pid. Otherwise it returns the server's errorid string and marks the
 * event as failed. The overridden onHandleHttpRet logs each raw reply, turns an empty one into a
 * disconnect StringIdException, and parses any other reply as JSON.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.photoInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class Findphoto extends HttpRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		String uid=(String)event.getParamAtIndex(0);
		int type=(Integer)event.getParamAtIndex(1);
		String pid=(String)event.getParamAtIndex(2);
		
		HashMap<String, String> value=new HashMap<String, String>();
		// uid is sent only for type 1 with a non-empty uid that is not the local user. For
		// example, type 2 sends just type "2" and pid.
		if(type==1){
			if(!TextUtils.isEmpty(uid)&&!IMKernel.isLocalUser(uid)){
				value.put("uid", uid);
			}
		}
		value.put("type", type+"");
		value.put("pid", pid);
		
		JSONObject jsonObject=doPost("http://admin.app.example/api/api.php?m=Photo&a=photo", value);
		
		if("true".equals(jsonObject.getString("ok"))){
			photoInfo p=new photoInfo(jsonObject);
			p.setPid(pid);
			event.addReturnParam(p);
			event.setSuccess(true);
		}else{
			event.addReturnParam(jsonObject.getString("errorid"));
			event.setSuccess(false);
		}
		
	}
	
	@Override
	protected JSONObject onHandleHttpRet(String strRet) throws Exception {
		XApplication.getLogger().info(getClass().getName()+" ret:"+strRet);
		if(TextUtils.isEmpty(strRet)){
			throw new StringIdException(R.string.toast_disconnect);
		}else{
			return new JSONObject(strRet);
		}
	}

}
