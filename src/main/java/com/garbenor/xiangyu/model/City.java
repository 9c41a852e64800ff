/*
 * City entry holding state, city name, cid, coordinates and the first spelling of the city name
 * from PinyinUtils. That spelling drives both compareTo and sortCity, which groups a list in
 * spelling order. setCity keeps the spelling in step with the name; the no-argument constructor
 * leaves firstSpell null until setCity is called.
 */
package com.garbenor.xiangyu.model;

import android.text.TextUtils;

import com.garbenor.utils.PinyinUtils;
import com.garbenor.xiangyu.utils.XHStringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class City implements Comparable<City>,Serializable{
	
	private static final long serialVersionUID = 1L;
	private String state = null;
	private String city = null;
	private String cid = null;
	private String firstSpell;
	private double lng;
	private double lat;
	
	public City(){}
	
	public City(String state, String city) {
		this.state = state;
		this.city = city;
		// An empty city means the state value is the city: ("Beijing", null) gives state "" and
		// city "Beijing".
		if (TextUtils.isEmpty(city)) {
			this.state = "";
			this.city = state;
		}
		firstSpell = PinyinUtils.getFirstSpell(this.city);	
	}

	/**
	 * This constructor sets city and cid, and takes firstSpell from city, as compareTo and sortCity
	 * read it.
	 */
	public City(JSONObject jsonObject) throws JSONException{
		setCity(jsonObject.getString("city"));
		this.cid = jsonObject.getString("cid");
	}
	
	@Override
	public int compareTo(City another) {
		// Orders by firstSpell with String.compareTo, so both cities need a spelling set.
		return firstSpell.compareTo(another.firstSpell);
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}

	public String getFirstSpell() {
		return firstSpell;
	}

	/**
	 * @return the cid
	 */
	public String getCid() {
		return cid;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCity(String city) {
		this.city = city;
		firstSpell = PinyinUtils.getFirstSpell(city);
	}

	/**
	 * @param cid the cid to set
	 */
	public void setCid(String cid) {
		this.cid = cid;
	}

	public static List<City> sortCity(List<City> citylist) {
		// Returns null, not an empty list, for null or empty input.
		if (citylist == null || citylist.size() == 0)
			return null;

		StringBuilder sb = new StringBuilder();
		for (City c : citylist) 
			sb.append(c.getFirstSpell()).append("-");

		// Joining with "-" and splitting gives one spelling per city in list order, which
		// array_unique and sort then process.
		String[] array = sb.toString().split("-");
		array = XHStringUtil.array_unique(array);
		XHStringUtil.sort(array);
		List<City> list = new ArrayList<City>();
        // Each spelling pulls in every city that has it, in input order; contains() uses
        // Object.equals, so the same instance is never added twice. The nested loops scan the
        // whole input list once per spelling.
        for (String fst : array) {
        	for (City c : citylist) {
        		if (fst.equals(c.getFirstSpell()) && !list.contains(c) ) {
        			list.add(c);
        		}
        	}
        }
    	return list;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}
	
}
