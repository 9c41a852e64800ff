/*
 * Fetches comments on one share with a GET and returns a List of ShareComment followed by an
 * HttpPageParam. This is the reverse of the page-first order used by the other paged runners, so
 * callers must read index 0 as the list.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.ShareComment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetShareCommentRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String sid = (String)event.getParamAtIndex(0);
		Integer num = (Integer)event.getParamAtIndex(1);
		
		// A null num is sent as num=0. sid is formatted with %s, so a null sid appears in the
		// query as the text "null".
		JSONObject jo = doGet(String.format(Locale.getDefault(), "http://api.example/api/api.php?m=Share&a=getcomment&sid=%s&num=%d",
				sid,num != null ? num.intValue() : 0));
		// The page info is built before the list but added after it, keeping the list at return
		// index 0.
		HttpPageParam p = new HttpPageParam(jo);
		List<ShareComment> scs = new ArrayList<ShareComment>();
		
		JSONArray ja = jo.getJSONArray("data");
		for(int index = 0,length = ja.length();index < length;++index){
			scs.add(new ShareComment(ja.getJSONObject(index)));
		}
		event.addReturnParam(scs);
		event.addReturnParam(p);
		event.setSuccess(true);
	}

}
