/*
 * Person entry whose fields are all read from JSON once in the constructor and are final after
 * that.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;
import com.garbenor.xiangyu.Sex;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPerson extends NameObject{

	private static final long serialVersionUID = 1L;
	private final Sex sex;
	private final String pic;
	private final String name;
	private final long distance;
	
	public MyPerson(JSONObject jo) throws JSONException {
		// "uid", "pic", "name", "distance" and "sex" must all be present, otherwise getString or
		// getLong throws JSONException.
		super(jo.getString("uid"));
		this.pic = jo.getString("pic");
		this.name = jo.getString("name");
		this.distance = jo.getLong("distance");
		// Only "1" maps to MALE; any other value, such as "0" or "2", gives FEMALE.
		if ("1".equals(jo.getString("sex"))) {
			this.sex = Sex.MALE;
		}else{
			this.sex = Sex.FEMALE;
		}
	}

	public Sex getSex() {
		return sex;
	}
	
	public String getPic() {
		return pic;
	}
	
	/**
	 * Returns this class's own name field, read from "name".
	 */
	public String getName(){
		return name;
	}
	
	public long getDistance(){
		return distance;
	}
	
}
