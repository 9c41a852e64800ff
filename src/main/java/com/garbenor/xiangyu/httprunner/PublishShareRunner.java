/*
 * Publishes a share from text, pictures, an optional location and an area, and always adds the
 * phone value. Param 1 may be a single String or a Collection of Strings.
 */
package com.garbenor.xiangyu.httprunner;

import android.location.Location;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.XHApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class PublishShareRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String info = (String)event.getParamAtIndex(0);
		Object oPicUrls = event.getParamAtIndex(1);
		Collection<String> picurls = null;
		// A single String is wrapped in a list so that both forms take one path. A null param
		// means no "pic" is sent.
		if(oPicUrls != null){
			if(oPicUrls instanceof String){
				picurls = new ArrayList<String>();
				picurls.add((String)oPicUrls);
			}else{
				picurls = (Collection<String>)oPicUrls;
			}
		}
		Location l = (Location)event.getParamAtIndex(2);
		String area = (String)event.getParamAtIndex(3);
		
		HashMap<String, String> mapValues = new HashMap<String, String>();
		// "info" is always sent, as "" when the text is null or empty.
		if(!TextUtils.isEmpty(info)){
			mapValues.put("info", info);
		}else{
			mapValues.put("info", "");
		}
		if(picurls != null && picurls.size() > 0){
			// picture urls are joined with "#!#"
			StringBuffer sPics = new StringBuffer();
			for(String pic : picurls){
				sPics.append(pic).append("#!#");
			}
			// Drops the trailing separator: ["a","b"] builds "a#!#b#!#", which becomes "a#!#b".
			mapValues.put("pic", sPics.substring(0, sPics.length() - 3));
		}
		
		if(l != null){
			// The location is converted by XHApplication.locationToPoint and sent only when one is
			// given.
			String point = XHApplication.locationToPoint(l);
			mapValues.put("point", point);
		}
		if(!TextUtils.isEmpty(area)){
			mapValues.put("area", area);
		}
		mapValues.put("phone",XHApplication.getPhone());
		doPost("http://admin.server.example/api/api.php?m=Share&a=publish", mapValues);
		event.setSuccess(true);
	}

}
