/*
 * Base class for event runners that call the server API: a subclass builds form values, calls
 * doGet or doPost, and reads fields from the returned JSON. Both request paths first pass the URL
 * through addUrlCommonParams and add a time-stamped "checktime" value signed with the local user.
 * They then send the request through HttpUtils.doPost and hand the body to onHandleHttpRet, which
 * throws unless "ok" is true. Failures therefore reach the caller of onEventRun as exceptions, so
 * a subclass only reaches its setSuccess(true) after the server reported success. A subclass can
 * override onHandleHttpRet to inspect failed responses itself.
 */
package com.garbenor.xiangyu.httprunner;

import android.os.Handler;
import android.text.TextUtils;

import com.garbenor.core.EventManager;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class HttpRunner implements EventManager.OnEventRunner{
	
	/**
	 * Finds the first "&name" and returns the text from the following "=" up to the next "&" or
	 * the end of the string, e.g. "...?a=1&pid=7&q=2" with "pid" gives "7". Returns "" when no
	 * "&name" occurs, so a parameter that directly follows "?" is not found.
	 */
	protected String getUrlParam(String strUrl, String strParamName){
		int nIndexStart = strUrl.indexOf("&" + strParamName);
		if(nIndexStart >= 0){
			nIndexStart = strUrl.indexOf("=", nIndexStart) + 1;
			int nEnd = strUrl.indexOf("&", nIndexStart);
			if(nEnd == -1){
				nEnd = strUrl.length();
			}
			return strUrl.substring(nIndexStart, nEnd);
		}else{
			return "";
		}
	}
	
	/**
	 * Returns true only when "ok" reads as the string "true". A missing key or a read error is
	 * printed and counts as failure instead of throwing.
	 */
	protected boolean checkRequestSuccess(JSONObject jsonObject){
		boolean bSuccess = false;
		try{
			bSuccess = "true".equals(jsonObject.getString("ok"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return bSuccess;
	}
	
	/**
	 * Same check on a raw body; malformed JSON also yields false.
	 */
	protected boolean checkRequestSuccess(String strJson){
		boolean bSuccess = false;
		try{
			bSuccess = "true".equals(new JSONObject(strJson).getString("ok"));
		}catch(Exception e){
			e.printStackTrace();
		}
		return bSuccess;
	}
	
	protected JSONObject doGet(String url)throws Exception{
		url = addUrlCommonParams(url);
		
		XApplication.getLogger().info(getClass().getName() + " execute url = " + url);
		
		// the request is sent as a POST carrying only the signed check time
		HashMap<String, String> mapValues = new HashMap<String, String>();
		long lTime = System.currentTimeMillis();
		// The value is "<millis>-<SHA-1 of user + millis + fixed string>", with the same time
		// stamp before the dash and inside the hash, recomputed for each request.
		mapValues.put("checktime", lTime + "-" + Encrypter.encryptBySHA1(IMKernel.getLocalUser() + lTime + "12345678901234567890"));
		
		String ret = HttpUtils.doPost(url, mapValues);
		return onHandleHttpRet(ret);
	}
	
	protected JSONObject doPost(String url, HashMap<String, String> valuesMap)throws Exception{
		// Posts without files.
		return doPost(url, valuesMap, null);
	}
	
	protected JSONObject doPost(String url, HashMap<String, String> valuesMap,HashMap<String, String> fileMap)throws Exception{
		// Posts with no progress callback, handler or stop flag.
		return doPost(url, valuesMap, fileMap, null, null, null);
	}
	
	protected JSONObject doPost(String url, HashMap<String, String> valuesMap,HashMap<String, String> fileMap,HttpUtils.ProgressRunnable pr,Handler h,AtomicBoolean sStop) throws Exception{
		url = addUrlCommonParams(url);
		
		XApplication.getLogger().info(getClass().getName() + " execute url = " + url);
		
		// A null map is replaced so that checktime can still be added. Only a caller-supplied map
		// gets "last" defaulted to "0" when it is missing or empty, and that map is changed in
		// place.
		if(valuesMap == null){
			valuesMap = new HashMap<String, String>();
		}else{
			String last = valuesMap.get("last");
			if(TextUtils.isEmpty(last)){
				valuesMap.put("last", "0");
			}
		}
		long lTime = System.currentTimeMillis();
		valuesMap.put("checktime", lTime + "-" + Encrypter.encryptBySHA1(IMKernel.getLocalUser() + lTime + "12345678901234567890"));
		
		// Progress runnable, handler and stop flag go to HttpUtils unchanged and may all be null.
		String ret = HttpUtils.doPost(url, valuesMap, fileMap, pr, h, sStop);
		return onHandleHttpRet(ret);
	}
	
	protected JSONObject onHandleHttpRet(String ret) throws Exception {
		XApplication.getLogger().info(getClass().getName() +" ret:" + ret);
		
		// A null or empty body is treated as a lost connection and raised with the disconnect
		// string resource.
		if(TextUtils.isEmpty(ret)){
			throw new StringIdException(R.string.toast_disconnect);
		}
		
		JSONObject jo = new JSONObject(ret);
		
		if(!checkRequestSuccess(jo)){
			// The message stays "" when the response carries no "error".
			String strError = "";
			if(jo.has("error")){
				strError = jo.getString("error");
			}
			
			// errorid 30000 is mapped to its own string resource instead of the server's error
			// text.
			if(jo.has("errorid") && jo.getInt("errorid") == 30000){
				throw new StringIdException(R.string.toast_server_locate_error);
			}
			
			throw new Exception(strError);
		}
		
		return jo;
	}
	
	// appends device, version, signed user/time and screen info to every request url
	protected String addUrlCommonParams(String url){
		// Every parameter is appended with a leading "&", so the URL must already carry a "?"
		// query. The device id is hashed, then followed by "-" and a hash of that hash plus a
		// fixed string.
		StringBuilder sb = new StringBuilder(url);
		String strDeviceUUID = Encrypter.encryptBySHA1(SystemUtils.getDeviceUUID(XApplication.getApplication()));
		String strUser = IMKernel.getLocalUser();
		long lTime = System.currentTimeMillis();
		sb.append("&device=android")
		  .append("&ver=").append(SystemUtils.getVersionName(XApplication.getApplication()))
		  .append("&deviceuuid=").append(strDeviceUUID + "-" + Encrypter.encryptBySHA1(strDeviceUUID + "12345678901234567890"));
		// The user pair is added only when a local user is known, and it is the only value that is
		// URL-encoded.
		if(!TextUtils.isEmpty(strUser)){
			sb.append("&user=").append(URLEncoder.encode(strUser + "-" + Encrypter.encryptBySHA1(strUser + "12345678901234567890")));
		}
		// timesign follows the same "<millis>-<hash>" form as checktime, but it hashes the time
		// and the fixed string without the user.
		sb.append("&timesign=").append(lTime + "-" + Encrypter.encryptBySHA1(lTime + "12345678901234567890"))
		  .append("&width=").append(XApplication.getScreenWidth())
		  .append("&height=").append(XApplication.getScreenHeight())
		  .append("&dpi=").append(XApplication.getScreenDpi());
		return sb.toString();
	}
	
}
