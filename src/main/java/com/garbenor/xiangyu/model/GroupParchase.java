/*
 * Holds one group-purchase record built from a JSONObject and turns two of its raw fields into
 * display text. The constructor passes the JSON and the new instance to JsonParseUtils.parse, then
 * creates the date formatter that getGtime needs. No setters exist, so every other field keeps
 * whatever that parse call left in it. getDistance and getGtime format their values on each call,
 * while the remaining getters return stored values.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.utils.JsonParseUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class GroupParchase {

	public GroupParchase(JSONObject jo){
		JsonParseUtils.parse(jo, this);
		// The pattern gives year/month/day and a 24-hour hour:minute, using the default locale and
		// time zone.
		sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	}
	
	private SimpleDateFormat sdf;
	
	private String did;
	
	private String dpic;
	private String dname;
	private String ddeal;//折扣
	private String ddealnum;//拼团人数
	private String dgroup;//拼团金额
	private int dgroupnum;//拼团数
	private String gname;
	private String name;
	private int distance;
	private String gpeople;
	private long gtime;
	private String ginfo;
	private String wait;//排队
	private int ismine;
	private int status;	
	private int isdeal;
	private String gphone;
	private String phone;//手机
	private String address;//地址
	
	public String getDid() {
		return did;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public SimpleDateFormat getSdf() {
		return sdf;
	}

	public String getDpic() {
		return dpic;
	}

	public String getDname() {
		return dname;
	}

	public String getDdeal() {
		return ddeal;
	}

	public String getDdealnum() {
		return ddealnum;
	}

	public String getDgroup() {
		return dgroup;
	}

	public int getDgroupnum() {
		return dgroupnum;
	}

	/**
	 * Distance is in metres. Below 1000 it is shown whole, so 850 gives "850m". From 1000 up it is
	 * divided by 1000 and shown with one decimal, so 1500 gives "1.5km".
	 */
	public String getDistance() {
		if(distance < 1000){
			return String.valueOf(distance) + "m";
		}else{
			return String.format("%.1fkm", distance/1000.0f);
		}
	}

	public String getGname() {
		return gname;
	}

	public String getName() {
		return name;
	}

	public String getGpeople() {
		return gpeople;
	}
	
	public String getGtime(){
		// gtime is treated as seconds and multiplied by 1000 because Date expects milliseconds.
		return sdf.format(new Date(gtime * 1000));
	}

	public String getGinfo() {
		return ginfo;
	}

	public String getWait() {
		return wait;
	}

	public int getIsmine() {
		return ismine;
	}

	public int getStatus() {
		return status;
	}

	public int getIsdeal() {
		return isdeal;
	}

	public String getGPhone() {
		return gphone;
	}

	public String getAddress() {
		return address;
	}

}
