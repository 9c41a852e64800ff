/*
 * Looks up a place by search text and returns two Double values, elements 0 and 1 of the array
 * produced by XHApplication.pointToLocation from the response's "point" string. An empty point, or
 * a converted array that is null or shorter than two, ends the run with the same can-not-search
 * StringIdException.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class GetSearchPointRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String search = (String)event.getParamAtIndex(0);
		// The text is URL-encoded as UTF-8 so that spaces, ampersands and non-ASCII characters
		// cannot break the query. For example, "a b&c" becomes "a+b%26c". A null search throws
		// before any request is made.
		JSONObject jo = doGet(String.format(Locale.getDefault(), "http://api.example/api/api.php?m=Search&a=mappoint&search=%s", URLEncoder.encode(search, "UTF-8")));
		
		String point = jo.getString("point");
		// TextUtils.isEmpty treats null and "" alike, so both give the same error.
		if(TextUtils.isEmpty(point)){
			throw new StringIdException(R.string.toast_can_not_search_pos);
		}
		
		double[] lonlat = XHApplication.pointToLocation(point);
		if(lonlat == null || lonlat.length < 2){
			throw new StringIdException(R.string.toast_can_not_search_pos);
		}
		
		// The two doubles are autoboxed and added in array order.
		event.addReturnParam(lonlat[0]);
		event.addReturnParam(lonlat[1]);
		event.setSuccess(true);
	}

}
