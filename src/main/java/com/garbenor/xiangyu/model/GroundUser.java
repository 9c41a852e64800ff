/*
 * User entry with a position, used for lists and map markers. The JSON constructor overwrites each
 * default field only when its key is present, and the getters format distance, elapsed time and
 * online status for display. Through Markerable it gives BaseMapMarkerActivity its lat and lon
 * strings as doubles.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.activity.BaseMapMarkerActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GroundUser extends NameObject implements BaseMapMarkerActivity.Markerable{

	private static final long serialVersionUID = 1L;
	private static SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * These defaults apply to any key the JSON omits; for example online stays -1 and sex stays
	 * FEMALE.
	 */
	private String pic = "";
	private long distance = 0;
	private int online = -1;
	private String sign = "";
	private int age = 0;
	private Sex sex = Sex.FEMALE;
	private String lon = "";
	private String lat = "";
	private long time = 0;
	private int mclass = 0;

	private long forbid = 0;
	
	public GroundUser(String uid){
		super(uid);
	}
	
	/**
	 * Only uid is required. lat and lon stay strings here and are parsed only when getPosLat and
	 * getPosLng are called.
	 */
	public GroundUser(JSONObject o) throws JSONException{
		super(o.getString("uid"));
		
		if(o.has("name")){
			mName = o.getString("name");
		}
		if(o.has("distance")){
			distance = o.getInt("distance");
		}
		if(o.has("online")){
			online = o.getInt("online");
		}
		if(o.has("age")){
			age = o.getInt("age");
		}
		if(o.has("sex")){
			sex = Sex.valueOf(o.getString("sex"));
		}
		if(o.has("sign")){
			sign = o.getString("sign");
		}
		if(o.has("pic")){
			pic = o.getString("pic");
		}
		if(o.has("lat")){
			lat = o.getString("lat");
		}
		if(o.has("lon")){
			lon = o.getString("lon");
		}
		if(o.has("time")){
			time = o.getLong("time");
		}
	}

	@Override
	public String getPic() {
		return pic;
	}
	
	public String getSign() {
		return sign;
	}
	
	public Sex getSex() {
		return sex;
	}
	
	public int getAge() {
		return age;
	}
	
	/**
	 * Below 1000 it shows whole meters, otherwise kilometers with two decimals: 850 gives 850m and
	 * 1500 gives 1.50Km.
	 */
	public String getDistanceStr() {
		return distance < 1000 ? String.format("%dm", distance)
				: String.format("%.2fKm", distance / 1000f);
	}
	
	public int getOnline() {
		return online;
	}
	
	public long getDistance() {
		return distance;
	}
	
	public String getTime(){
		// time is read as seconds before now: with time 90 the date is 90 seconds before the
		// current clock, formatted as month-day hour:minute.
		Date date = new Date(System.currentTimeMillis() - time * 1000);
		return format.format(date);
	}
	
	public boolean haseTime() {
		return time != 0;
	}
	
	public String getOnlineStatues() {
		return XHUtils.getOnlineStatusShow(online);
	}
	
	public boolean isOnline() {
		// This is true only for -1, the same value the field holds when the JSON has no online
		// key.
		return online == -1;
	}
	
	public String getLon(){
		return lon;
	}
	
	public String getLat(){
		return lat;
	}
	
	public int getMclass(){
		return mclass;
	}

	public void setMclass(int c){
		mclass = c;
	}
	
	public void setOnline(int online){
		this.online = online;
	}
	
	/**
	 * setRole and setMclass both write mclass, so getMclass returns whichever value was set last.
	 */
	public void setRole(int r){
		mclass = r;
	}
	
	/**
	 * Double.parseDouble throws NumberFormatException while lat is still the empty default;
	 * getPosLng behaves the same way for lon.
	 */
	@Override
	public double getPosLat() {
		return Double.parseDouble(lat);
	}
	
	@Override
	public double getPosLng() {
		return Double.parseDouble(lon);
	}
}
