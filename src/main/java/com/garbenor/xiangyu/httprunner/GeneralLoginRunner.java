/*
 * Logs a user in by posting type, login name, password and a phone value from XHApplication, then
 * acts on the reply's integer status. Status 1 returns the IM login and IM password as two params
 * in that order. Statuses -2, -1 and 0 throw StringIdExceptions for a wrong password, an unknown
 * user and a disabled user.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class GeneralLoginRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		try {
			String type=(String)event.getParamAtIndex(0);
			String user=(String)event.getParamAtIndex(1);
			String pwd=(String)event.getParamAtIndex(2);
			
			HashMap<String, String> mapValues=new HashMap<String, String>();
			mapValues.put("type", type);
			mapValues.put("loginuser", user);
			mapValues.put("password", pwd);
			mapValues.put("phone", XHApplication.getPhoneCheckSet(false));
			
			JSONObject jo=doPost("http://admin.app.example/api/api.php?m=Login&a=login",mapValues);
			int status=jo.getInt("status");
			// Any status outside -2 to 1 neither throws nor sets success.
			if(status==-2){
				throw new StringIdException(R.string.toast_pwd_error);
			}else if(status==-1){
				throw new StringIdException(R.string.toast_user_not_exists);
			}else if(status==0){
				throw new StringIdException(R.string.toast_user_disabled);
			}else if(status==1){
				String imUser=jo.getString("imlogin");
				String impassword=jo.getString("impassword");
				
				event.addReturnParam(imUser);
				event.addReturnParam(impassword);
				event.setSuccess(true);
			}
		} catch (Exception e) {
			// Every failure, including the status exceptions above, is logged with its stack text
			// and then rethrown unchanged, so callers still receive the original exception.
			XApplication.getLogger().warning("login fail:"+SystemUtils.throwableToString(e));
			throw e;
		}
	}

}
