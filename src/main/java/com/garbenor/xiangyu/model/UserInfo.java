/*
 * Serves two roles over one set of string fields. The empty constructor and the setters build a
 * search condition, while the JSON constructor builds a user found by a search.
 */
package com.garbenor.xiangyu.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The advanced search: the condition the user picks (option indexes, or a name) and each user
 * found (Search&a=condition and Search&a=name: uid, name, pic, sex, distance).
 */
public class UserInfo implements Serializable{

	/**
	 * Fixed, so that Java serialization of this class does not rely on a computed version number.
	 */
	private static final long serialVersionUID = 1L;
	
	private String uid;
	private String pic;
	private String name;
	private String sex;
	private String age;
	private String height;
	private String weight;
	private String distance;
	private String purpose;
	private String marry;
	
	public UserInfo(){
	}
	
	/**
	 * Only uid, pic, name, sex and distance come from the JSON. Age, height, weight, purpose and
	 * marry stay null and are filled only through their setters.
	 */
	public UserInfo(JSONObject jo){
		uid = jo.optString("uid");
		pic = jo.optString("pic");
		name = jo.optString("name");
		sex = jo.optString("sex");
		// A missing distance becomes "0" instead of an empty string, so a missing value still
		// reads as a number.
		distance = jo.optString("distance", "0");
	}

	public String getUid() {
		return uid;
	}

	public String getPic() {
		return pic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getMarry() {
		return marry;
	}

	public void setMarry(String marry) {
		this.marry = marry;
	}
}
