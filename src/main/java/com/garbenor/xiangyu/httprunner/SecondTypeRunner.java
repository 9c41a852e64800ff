/*
 * Fetches the store classification tree with a post that has no form and returns it as a map from
 * each entry's type string to its list of SecondType items. Each entry's sort array supplies the
 * cid and name pairs that become those items.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.model.SecondType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondTypeRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject result = doPost("http://admin.service.example/api/api.php?m=Addstore&a=classify", null);

		HashMap<String, ArrayList<SecondType>> second_types = new HashMap<String, ArrayList<SecondType>>();
		JSONArray jArray = result.getJSONArray("list");
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject j = jArray.getJSONObject(i);

			ArrayList<SecondType> secondType_list = new ArrayList<SecondType>();

			JSONArray list = j.getJSONArray("sort");
			for (int k = 0; k < list.length(); k++) {
				SecondType secondType = new SecondType();
				secondType.setId(list.getJSONObject(k).getString("cid"));
				secondType.setName(list.getJSONObject(k).getString("name"));
				secondType_list.add(secondType);
			}
			// If two entries share a type, the later list replaces the earlier one, because
			// HashMap.put keeps one value per key.
			second_types.put(j.getString("type"), secondType_list);
		}
		event.addReturnParam(second_types);
		event.setSuccess(true);
	}
}
