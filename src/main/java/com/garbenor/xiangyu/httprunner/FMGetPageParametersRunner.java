/*
 * Posts a city id to the Find parameter endpoint and splits the reply into classification groups
 * keyed by typeid plus a flat district list. Both are returned, map first. The event succeeds even
 * when parsing stops early on a JSONException.
 */
package com.garbenor.xiangyu.httprunner;

import android.annotation.SuppressLint;

import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.xiangyu.model.FMClassification;
import com.garbenor.xiangyu.model.FMDistrict;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMGetPageParametersRunner extends HttpRunner{

	/**
	 * The map is keyed by Integer, which this lint suppression allows in a plain HashMap.
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	public void onEventRun(Event event) throws Exception {
		String cid = (String) event.getParamAtIndex(0);
		
		HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("cid", cid);
		
		JSONObject jsonObject = doPost("http://admin.api-server.example/api/api.php?m=Find&a=parameter", mapValues);
		Map<Integer, List<FMClassification>> classificationMap = new HashMap<Integer, List<FMClassification>>();
		List<NameObject> fmDistrictsList = new ArrayList<NameObject>();
		
		try {
			JSONArray jsonObjs = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject)jsonObjs.opt(i);
				int typeid = jsonObj.getInt("typeid");
				List<FMClassification> fMClassificationsList = new ArrayList<FMClassification>();
				
				JSONArray jsons = jsonObj.getJSONArray("typelist");
				for (int j = 0; j < jsons.length(); j++) {
					JSONObject json = (JSONObject)jsons.opt(j);
					// Each typelist entry keeps its tid, type and index, and setType gives it the
					// enclosing typeid as text; for example, typeid 3 is stored as "3".
					FMClassification classification = new FMClassification(json.getString("tid"), json.getString("type"));
					classification.setIndex(json.getInt("index"));
					classification.setType(String.valueOf(typeid));
					fMClassificationsList.add(classification);
				}
				// A repeated typeid replaces the earlier group's list.
				classificationMap.put(typeid, fMClassificationsList);
			}
			
			// Districts are parsed only after the whole list succeeds. An error there leaves the
			// district list empty and the map holding the groups read so far.
			JSONArray arealistjsonObjs = jsonObject.getJSONArray("arealist");
			for (int i = 0; i < arealistjsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject)arealistjsonObjs.opt(i);
				NameObject district = new FMDistrict(jsonObj.getString("aid"),jsonObj.getString("area"));
				fmDistrictsList.add(district);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		event.addReturnParam(classificationMap);
		event.addReturnParam(fmDistrictsList);
		event.setSuccess(true);
	}

}
