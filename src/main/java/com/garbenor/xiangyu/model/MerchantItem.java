/*
 * Merchant list item parsed from JSON. The id, name and picture are read explicitly, then
 * JsonParseUtils.parse receives the object, and the Sex value and the date string are derived from
 * the parsed fields.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.utils.DateFormatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantItem extends PicUrlObject{

	private static final long serialVersionUID = 1L;
	
	public String sign;
	public String sex;
	public String age;
	public String mTimeShow;
	public long distance;
	public long online;
	public long time;
	
	public Sex mSex;
	
	public MerchantItem(JSONObject jo) throws JSONException {
		// "uid", "name" and "pic" are required; a missing key throws JSONException.
		super(jo.getString("uid"));
		mName = jo.getString("name");
		mPicUrl = jo.getString("pic");
		JsonParseUtils.parse(jo, this);
		// This must follow parse so that sex holds the parsed text.
		mSex = Sex.valueOf(sex);
		// mTimeShow stays null when time is zero or negative.
		if(time > 0){
			mTimeShow = DateFormatUtils.format(time, DateFormatUtils.dfSlashYMd);
		}
	}

	public Sex getSex() {
		return mSex;
	}
	
}
