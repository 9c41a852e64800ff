/*
 * Fetches one page of the user's own shares through a post that carries num in its url, and
 * returns the page info followed by Share objects.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.Share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOwnShare extends HttpRunner{

	@Override
	public void onEventRun(Event aEvent) throws Exception {
		int num=(Integer) aEvent.getParamAtIndex(0);
		// The page number is carried only in the query string, and both other arguments to doPost
		// are null.
		JSONObject jo = doPost(String.format("http://admin.service.example/api/api.php?m=Share&a=people&num=%d",num), null,null);
		HttpPageParam p = new HttpPageParam(jo);
		List<Share> shares = new ArrayList<Share>();
		JSONArray ja = jo.getJSONArray("data");
		int length = ja.length();
		for(int i = 0; i < length; i ++){
			JSONObject job = ja.getJSONObject(i);
			Share share = new Share(job);
			shares.add(share);
		}
		aEvent.addReturnParam(p);
		aEvent.addReturnParam(shares);
		
		aEvent.setSuccess(true);
	} 
	
}
