/*
 * Main FM category parsed from JSON: typeid is read when present, and each typelist element
 * becomes an FMClassification built from its tid and type.
 */
package com.garbenor.xiangyu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMMainClassification {

	public FMMainClassification(JSONObject jsonObject) throws JSONException{
		if (jsonObject.has("typeid")) 
			this.typeid = jsonObject.getInt("typeid");
		// typelist stays null, not empty, when the key is missing, so getTypelist can return null.
		if (jsonObject.has("typelist")) {
			typelist = new ArrayList<FMClassification>();
			JSONArray jarray = jsonObject.getJSONArray("typelist");
			int length = jarray.length();
			for (int i = 0; i  < length; i++) {
				// The element's "type" goes into the name argument, so each FMClassification's own
				// type field stays null.
				FMClassification fm = new FMClassification(jarray.getJSONObject(i).getString("tid"),jarray.getJSONObject(i).getString("type"));
				typelist.add(fm);
			}
		}
	}
	
	private int typeid;
	private List<FMClassification> typelist;
	
	public int getTypeid() {
		return typeid;
	}
	public List<FMClassification> getTypelist() {
		return typelist;
	}

}
