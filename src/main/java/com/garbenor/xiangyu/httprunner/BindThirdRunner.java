/*
 * Binds a third-party account by posting its type and tagged id, plus any non-empty name, sign and
 * url, to the Set setbind endpoint. Only status 1 marks success.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.utils.Encrypter;

import java.util.HashMap;

import org.json.JSONObject;

public class BindThirdRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		// toString accepts a type passed as any object, such as Integer 2 becoming "2", but throws
		// NullPointerException when parameter 0 is null.
		String type = event.getParamAtIndex(0).toString();
		String code = (String) event.getParamAtIndex(1);
		{
			String name = (String) event.getParamAtIndex(2);
			String sign = (String) event.getParamAtIndex(3);
			String url = (String) event.getParamAtIndex(4);
			
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("type", type);
			// id is the code, a hyphen, then the SHA-1 of the code with a fixed suffix. This
			// matches the tagging used for email and phone binding.
			mapValues.put("id",new StringBuilder(String.valueOf(code)).append("-").append(Encrypter.encryptBySHA1(new StringBuilder(String.valueOf(code)).append("12345678901234567890").toString())).toString());
			if(!TextUtils.isEmpty(name)){
				// Type "2" sends the name as qqname, and every other type sends it as name.
				if("2".equals(type)){
					mapValues.put("qqname", name);
				}else{
					mapValues.put("name", name);
				}
			}
			if(!TextUtils.isEmpty(sign)){
				mapValues.put("sign", sign);
			}
			if(!TextUtils.isEmpty(url)){
				mapValues.put("url", url);
			}
			JSONObject json = doPost("http://api.service.example/api/api.php?m=Set&a=setbind", mapValues);
			int status = json.getInt("status");
			if(status == 1){
				event.setSuccess(true);
			}
		
		}
	}

}
