/*
 * Immutable merchant row read from one JSON object that also serves as a map marker through
 * Markerable: getId, getPic, getPosLat and getPosLng give the marker its key, image and position.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.xiangyu.activity.BaseMapMarkerActivity;

import org.json.JSONObject;

/**
 * A merchant row of the Find screens (Find&a=store, Find&a=hot). Keys absent from the JSON keep
 * their empty defaults, as in the empty placeholder made by the no-argument constructor.
 */
public class FMMerchant implements BaseMapMarkerActivity.Markerable{
	
	private String sid = "";
	private String name = "";
	private String pic = "";
	private String price = "";
	private String area = "";
	private String type = "";
	private String distance = "";
	private int auth;
	private int discount;
	private int group;
	private int card;
	private int sclass;
	private float star;
	/**
	 * A missing lat or lng gives 0, so such a merchant's marker sits at latitude 0, longitude 0.
	 */
	private double lat;
	private double lng;
	
	public FMMerchant(){
	}
	
	/**
	 * Copies each key once, so later changes to jo do not affect the object.
	 */
	public FMMerchant(JSONObject jo){
		sid = jo.optString("sid");
		name = jo.optString("name");
		pic = jo.optString("pic");
		price = jo.optString("price");
		area = jo.optString("area");
		type = jo.optString("type");
		distance = jo.optString("distance");
		// The flag fields auth, discount, group, card and sclass default to 0 when absent.
		auth = jo.optInt("auth");
		discount = jo.optInt("discount");
		group = jo.optInt("group");
		card = jo.optInt("card");
		sclass = jo.optInt("sclass");
		// The rating is parsed with optDouble and narrowed to float; a missing star gives 0.
		star = (float)jo.optDouble("star", 0);
		lat = jo.optDouble("lat", 0);
		lng = jo.optDouble("lng", 0);
	}

	/**
	 * The merchant id, the same as getSid().
	 */
	@Override
	public String getId() {
		return sid;
	}
	
	public String getSid() {
		return sid;
	}

	@Override
	public String getPic() {
		return pic;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPrice() {
		return price;
	}
	
	public String getArea() {
		return area;
	}
	
	public String getType() {
		return type;
	}
	
	/**
	 * Whole metres as a string.
	 */
	public String getDistance() {
		return distance;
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
	
	public int getSclass() {
		return sclass;
	}
	
	public float getStar() {
		return star;
	}

	@Override
	public double getPosLng() {
		return lng;
	}

	@Override
	public double getPosLat() {
		return lat;
	}
}
