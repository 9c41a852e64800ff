/*
 * Posts the point parameter to the Find hot endpoint and returns the list entries as FMMerchant
 * objects in one return parameter.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.FMMerchant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMGetHotMerchantListRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String point = (String) event.getParamAtIndex(0);

		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("point", point);

		JSONObject jsonObject = doPost("http://admin.api-server.example/api/api.php?m=Find&a=hot", mapValues);

		List<FMMerchant> merchants = new ArrayList<FMMerchant>();
		// Parse errors are only printed, so the event still succeeds with the merchants read
		// before the bad entry. A list element that is not an object would fail the JSONObject
		// cast, which this catch does not cover.
		try {
			JSONArray jsonObjs = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				FMMerchant merchant = new FMMerchant(jsonObj);
				merchants.add(merchant);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		event.addReturnParam(merchants);
		event.setSuccess(true);

	}

}
