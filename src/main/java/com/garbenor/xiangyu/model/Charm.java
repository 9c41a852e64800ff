/*
 * Builds a user's charm entry from JSON: uid becomes the ID, and name, pic, age, grace and sex
 * each override their defaults only when present. Age can also be read as text with a localized
 * suffix.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class Charm extends NameObject{
	private int charm = 0;
	private int age = 0;
	private String pic = "";
	private Sex sex = Sex.MALE;

	public Charm(JSONObject jsonObject)
			throws JSONException {
		super(jsonObject.getString("uid"));
		// isNull is true both for a missing key and for a JSON null, so either case keeps the
		// field's default.
		if (!jsonObject.isNull("name")) {
			mName = jsonObject.getString("name");
		}
		if (!jsonObject.isNull("pic")) {
			pic = jsonObject.getString("pic");
		}
		if (!jsonObject.isNull("age")) {
			age = jsonObject.getInt("age");
		}
		if (!jsonObject.isNull("grace")) {
			// The charm value is read from the "grace" key.
			charm = jsonObject.getInt("grace");
		}
		if (!jsonObject.isNull("sex")) {
			// Only 2 maps to FEMALE; 0, 1 or any other number gives MALE.
			sex = jsonObject.getInt("sex") == 2 ? Sex.FEMALE : Sex.MALE;
		}
	}

	public int getCharm() {
		return charm;
	}

	public int getAge() {
		return age;
	}
	
	public String getAgestr() {
		// Appends the resource text to the number, e.g. age 25 becomes "25" followed by that
		// suffix.
		return age+XHApplication.getApplication().getResources().getString(R.string.hot_wealth_age);
	}

	public String getPic() {
		return pic;
	}

	public Sex getSex() {
		return sex;
	}

}
