/*
 * Immutable chart row filled from one JSON object with the opt accessors: absent strings become
 * empty, and absent ints and an absent star become 0.
 */
package com.garbenor.xiangyu.model;

import org.json.JSONObject;

/**
 * A row of the merchant charts (Find&a=fans for popularity, Find&a=star for praise). A row that
 * carries "fans" is a popularity row and shows its fan count instead of its star rating.
 */
public class FMCharts {
	
	private String sid;
	private String name;
	private String pic;
	private String fans;
	private int auth;
	private int discount;
	private int group;
	private int card;
	private float star;
	private boolean popularity;
	
	public FMCharts(JSONObject jo){
		sid = jo.optString("sid");
		name = jo.optString("name");
		pic = jo.optString("pic");
		fans = jo.optString("fans");
		auth = jo.optInt("auth");
		discount = jo.optInt("discount");
		group = jo.optInt("group");
		card = jo.optInt("card");
		// optDouble also parses a numeric string, so "4.5" gives 4.5f; a non-numeric value falls
		// back to 0.
		star = (float)jo.optDouble("star", 0);
		// Keyed on the key's presence, not its value, so a "fans" entry that is 0 or empty still
		// marks a popularity row.
		popularity = jo.has("fans");
	}

	public String getSid() {
		return sid;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getFans() {
		return fans;
	}

	public int getAuth() {
		return auth;
	}

	public int getDiscount() {
		return discount;
	}

	public int getGroup() {
		return group;
	}

	public int getCard() {
		return card;
	}

	public float getStar() {
		return star;
	}

	public boolean isPopularity() {
		return popularity;
	}
}
