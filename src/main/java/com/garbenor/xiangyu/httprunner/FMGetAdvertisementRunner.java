/*
 * Fetches the Find ad list with no form values and wraps each list entry in an FMAdvertisement.
 * The ads come back as a single list parameter.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.FMAdvertisement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMGetAdvertisementRunner extends HttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jsonObject = doPost("http://admin.api-server.example/api/api.php?m=Find&a=ad", null);
		
		List<FMAdvertisement> advertisements = new ArrayList<FMAdvertisement>();
		
		// A JSONException is printed and swallowed, so the event still succeeds with whatever ads
		// were parsed before the error, possibly none.
		try {
			JSONArray jsonObjs = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
				FMAdvertisement advertisement = new FMAdvertisement(jsonObj);
				advertisements.add(advertisement);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		event.addReturnParam(advertisements);
		event.setSuccess(true);
	}
}
