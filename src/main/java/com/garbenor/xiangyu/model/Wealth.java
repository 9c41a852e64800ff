/*
 * Builds a ranking entry from a JSON object. The required uid goes to NameObject, and a missing
 * uid throws JSONException. Name, pic, age, sex and score each fall back to an empty string, 0,
 * male or 0 when the key is absent or JSON null.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.NameObject;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class Wealth extends NameObject {

	private String pic;
	private int age;
	private int money = 0;
	private Sex sex = Sex.MALE;

	public Wealth(JSONObject jo) throws JSONException {
		super(jo.getString("uid"));
		if (!jo.isNull("name")) {
			mName = jo.getString("name");
		} else {
			mName = "";
		}
		if (!jo.isNull("pic")) {
			pic = jo.getString("pic");
		} else {
			pic = "";
		}
		if (!jo.isNull("age")) {
			age = jo.getInt("age");
		} else {
			age = 0;
		}
		if (!jo.isNull("sex")) {
			// Only the value 2 maps to female, so 1, 0 or any other number gives male.
			sex = (jo.getInt("sex") == 2 ? Sex.FEMALE : Sex.MALE);
		}
		if (!jo.isNull("score")) {
			money = jo.getInt("score");
		}
	}

	public String getPic() {
		return pic;
	}

	public int getAge() {
		return age;
	}

	public String getAgestr() {
		// The age gets a localized suffix from resources, and an unset age shows as 0 followed by
		// that suffix.
		return new StringBuilder(String.valueOf(age)).append(
				XHApplication.getApplication().getResources()
						.getString(R.string.hot_wealth_age)).toString();
	}

	public int getMoney() {
		return money;
	}

	public Sex getSex() {
		return sex;
	}

}
