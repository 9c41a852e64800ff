/*
 * Holds one photo and its uploader's details, filled from a JSON object by JsonParseUtils.parse in
 * the constructor or in setVulues. Most getters return raw fields. A few turn them into display
 * text: the age with a resource suffix, the time through XHUtils.getOnlineStatusShow, and the
 * phone through a format resource. The prevpid/nextpid ids and the prev/next flags hold links to
 * neighbouring photos. The class is Serializable so whole instances can be stored or passed as one
 * value.
 */
package com.garbenor.xiangyu.model;

import android.text.TextUtils;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class photoInfo  implements Serializable{

	
	/**
	 * Java serialization compares this value when an object is read back, so changing it stops
	 * older serialized copies from loading.
	 */
	private static final long serialVersionUID = 1L;
	private String pic;	//图片地址
	private  String  info;	//描述
	/**
	 * Holds the raw code that getSex compares against Sex.MALE's int value.
	 */
	private int sex;	//性别
	private String uid;	//用户id
	private String name;	//用户名
	private String upic;	//用户头像
	private int age;	//用户年龄
	private String pid;	//图片id
	private long time;	//时间
	private String phone;
	private String area;
	private String view;
	private boolean islike;
	public String getName() {
		return name;
	}
	private int DefaultBitmap;
	private String store;
	private String prevpid;
	private String nextpid;
	private boolean prev;
	private boolean next;
	private boolean from;
	private String sid;
	public static int n=1;
	public photoInfo() {

	}
	public photoInfo(JSONObject jsonObject) throws JSONException {
		JsonParseUtils.parse(jsonObject, this);
	}
	public void setVulues(final JSONObject jsonObject) {
		JsonParseUtils.parse(jsonObject, this);
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getUid() {
		return uid;
	}
	public String getUpic() {
		return upic;
	}
	public Sex getSex() {
		// Any value other than the male code reads as female, including 0 when the field was never
		// filled.
		return Sex.MALE.getIntValue() == sex ? Sex.MALE : Sex.FEMALE;
	}
	public String getAge() {
		// The number is followed by the game_pk_age resource text, so age 25 becomes "25" plus
		// that suffix.
		return new StringBuilder(String.valueOf(age)).append( XHApplication.getApplication().getString( R.string.game_pk_age)).toString();
	}
	public String getPic() {
		return pic;
	}
	public String getInfo() {
		return info;
	}
	public String getTime() {
		// The stored time is passed unchanged to XHUtils.getOnlineStatusShow, which builds the
		// displayed text.
		return XHUtils.getOnlineStatusShow(time);
	}
	public String getPhone() {
		// A null or empty phone gives "" instead of the formatted label, so callers can show the
		// result directly.
		return TextUtils.isEmpty(phone) ? "" : String.format(XHApplication.getApplication().getString(R.string.photo_fromphone), phone);
	}
	public boolean isIslike() {
		return islike;
	}
	public void setIslike(boolean b) {
		this.islike =b;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * The return type is boxed from a primitive field, so it is never null and is false when
	 * unset.
	 */
	public Boolean getPrev() {
		return prev;
	}
	public String getPrevpid() {
		return prevpid;
	}
	public void setPrevpid(String prevpid) {
		this.prevpid = prevpid;
	}
	public void setNextpid(String nextpid) {
		this.nextpid = nextpid;
	}
	public Boolean getNext() {
		return next;
	}
	public String getNextpid() {
		return nextpid;
	}
	public String getArea() {
		return area;
	}
	public String getView() {
		return view;
	}
	public Boolean getFrom() {
		return from;
	}
	public String getSid() {
		return sid;
	}
	public String getStore() {
		return store;
	}
	public Boolean getIslike() {
		return islike;
	}

	public String getPid() {
		return pid;
	}

	public void setDefaultBitmap(int DefaultBitmap) {
		this.DefaultBitmap = DefaultBitmap;
	}
	public int getDefaultBitmap() {
		return DefaultBitmap;
	}
	public void setUpic(String upic) {
		this.upic = upic;
	}
}
