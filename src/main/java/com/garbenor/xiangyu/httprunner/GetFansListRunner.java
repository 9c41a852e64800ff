/*
 * Fetches one page of the type 3 chat friend list, optionally for another user, and returns the
 * parsed list followed by its page parameters.
 */
package com.garbenor.xiangyu.httprunner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MerchantItem;
import com.garbenor.xiangyu.model.MyFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFansListRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String last = (String) event.getParamAtIndex(0);
		String id = (String) event.getParamAtIndex(1);
		// Param 2 is optional, and a null or any non-Boolean value leaves bFromHomePage false.
		Object obj = event.getParamAtIndex(2);
		boolean bFromHomePage = false;
		if(obj != null && obj instanceof Boolean){
			bFromHomePage = (Boolean)obj;
		}

		HashMap<String, String> map=new HashMap<String, String>();
        // When id is null or empty, no uid is sent.
        if(!TextUtils.isEmpty(id)){
            map.put("uid", id);
        }
		map.put("last", last);
		map.put("type", "3");
		JSONObject jo = doPost("http://admin.api-host.example/api/api.php?m=Chat&a=friend", map);
		HttpPageParam p = new HttpPageParam(jo);
		// Normal callers get MyFriend objects, while home page callers get whatever
		// JsonParseUtils.parseArrays builds from the same "list" as MerchantItem. Either result
		// sits in the first position, ahead of the page parameters.
		if(!bFromHomePage) {
            JSONArray ja = jo.getJSONArray("list");
            int length = ja.length();
            List<MyFriend> fanses = new ArrayList<MyFriend>();
            for(int index = 0; index < length; index++){
                fanses.add(new MyFriend(ja.getJSONObject(index)));
            }
            event.addReturnParam(fanses);
        }else
          event.addReturnParam(JsonParseUtils.parseArrays(jo,  "list", MerchantItem.class));
		event.addReturnParam(p);
		event.setSuccess(true);
	}
}
