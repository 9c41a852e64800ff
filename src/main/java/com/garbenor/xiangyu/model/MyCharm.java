/*
 * Charm that also reads an optional "rank" string.
 */
package com.garbenor.xiangyu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCharm extends Charm{

	private String rank;

	public MyCharm(JSONObject jo) throws JSONException{
		super(jo);
		// rank stays null when the key is missing or holds JSON null.
		if(!jo.isNull("rank")){
			rank = jo.getString("rank");
		}
	}

	public String getRank() {
		return rank;
	}
	
}
