/*
 * Extends Wealth parsing with an optional rank string, left null when the key is absent or JSON
 * null.
 */
package com.garbenor.xiangyu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWealth extends Wealth{

	private String rank;
	public MyWealth(JSONObject jo) throws JSONException {
		super(jo);
		
		if(!jo.isNull("rank")){
			rank = jo.getString("rank");
		}
	}
	
	public String getRank(){
		return rank;
	}
	
	
}
