/*
 * Holds unread indicators, a follow flag plus shop and game counts; no code here assigns them, as
 * the constructor passes this object to JsonParseUtils.parse.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreadStatus {
	private boolean follow;
	private int shop;
	private int game;
	
	public UnreadStatus(JSONObject jo) throws JSONException{
		JsonParseUtils.parse(jo, this);
	}

	public boolean isFollow() {
		return follow;
	}

	public int getShop() {
		return shop;
	}

	public int getGame() {
		return game;
	}

	
}
