/*
 * Fetches a page of sent gifts with a GET whose "num" query value comes from parameter 0. It
 * returns an HttpPageParam followed by a List of DealGift built from the "data" array.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.DealGift;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSendGiftRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		Integer num = (Integer)event.getParamAtIndex(0);
		// A null parameter is sent as 0, giving "...&num=0". Otherwise the Integer's value is
		// formatted with %d in the default locale.
		JSONObject jo = doGet(String.format(Locale.getDefault(), "http://api.example/api/api.php?m=User&a=sendgift&num=%d", num == null ? 0 : num.intValue()));
		
		event.addReturnParam(new HttpPageParam(jo));
		// getJSONArray throws if "data" is absent. The page info has already been added by then,
		// but success is never set.
		JSONArray ja = jo.getJSONArray("data");
		int length = ja.length();
		List<DealGift> list = new ArrayList<DealGift>();
		for(int index = 0;index < length;++index){
			list.add(new DealGift(ja.getJSONObject(index)));
		}
		event.addReturnParam(list);
		event.setSuccess(true);
	}

}
