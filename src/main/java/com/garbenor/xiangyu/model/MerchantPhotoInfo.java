/*
 * One photo or video of a merchant, with its category, name, price and score kept as strings that
 * default to "". canUpload checks that the required fields are filled. getJSObject turns the entry
 * into the JSON object that MerchantInfo.getMedia places in its upload array.
 */
package com.garbenor.xiangyu.model;

import android.text.TextUtils;

import com.garbenor.xiangyu.XHApplication;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class MerchantPhotoInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * This is a boxed Boolean that getJSObject unboxes, so setting it to null makes that call
	 * throw NullPointerException.
	 */
	private Boolean mIsVideo = false;
	private String mId = "";
	private String mVideoPath = "";
	private String mPhotoPath = "";
	private String mThumbPath = "";
	private String mType = "";
	private String mName = "";
	private String mPrice = "";
	private String mScore = "";
	private String mMainType = "";
	
	public String getmType() {
		return mType;
	}
	public void setmType(String mType) {
		this.mType = mType;
	}
	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}
	public String getmPrice() {
		return mPrice;
	}
	public void setmPrice(String mPrice) {
		this.mPrice = mPrice;
	}
	public String getmScore() {
		return mScore;
	}
	public void setmScore(String mScore) {
		this.mScore = mScore;
	}
	
	public Boolean getmIsVideo(){
		return mIsVideo;
	}
	
	public void setmIsVideo(Boolean mIsVideo){
		this.mIsVideo = mIsVideo;
	}	
	
	public String getmId() {
		return mId;
	}
	public void setmId(String mId) {
		this.mId = mId;
	}
	public String getmPhotoPath() {
		return mPhotoPath;
	}
	public void setmPhotoPath(String mPhotoPath) {
		this.mPhotoPath = mPhotoPath;
	}
	public String getmVideoPath() {
		return mVideoPath;
	}
	public void setmVideoPath(String mVideoPath) {
		this.mVideoPath = mVideoPath;
	}
	public String getmMainType() {
		return mMainType;
	}
	public void setmMainType(String mMainType) {
		this.mMainType = mMainType;
	}
	public String getmThumbPath() {
		return mThumbPath;
	}
	public void setmThumbPath(String mThumbPath) {
		this.mThumbPath = mThumbPath;
	}
	@Override
	public String toString() {
		return "MerchantPhotoInfo [mIsVideo=" + mIsVideo + ", mId=" + mId
				+ ", mVideoPath=" + mVideoPath + ", mPhotoPath=" + mPhotoPath
				+ ", mType=" + mType + ", mName=" + mName + ", mPrice="
				+ mPrice + ", mScore=" + mScore + "]";
	}
	
	/**
	 * Type and name are always required, and type "1" also requires price and score. For example,
	 * type "1" with a name and an empty price gives false, while type "2" with an empty price
	 * gives true.
	 */
	public Boolean canUpload(){
		if("".equals(mType) || "".equals(mName)){
			return false;
		}else{
			if("1".equals(mType) && ("".equals(mPrice) || "".equals(mScore))){
				return false;
			}
		}
		return true;
	}
	
	public JSONObject getJSObject(String sid){
		HashMap<String, String> mapValues = new HashMap<>();
		// media "2" marks a video and "1" marks a photo.
		if(mIsVideo){
			mapValues.put("media", "2");
		}else{
			mapValues.put("media", "1");
		}
		
		mapValues.put("sort", mType);
		mapValues.put("name", mName);
		// price and star are left out when empty or null, while sort, name and pic are always
		// present. video is added only for videos.
		if(!TextUtils.isEmpty(mPrice)){
			mapValues.put("price", mPrice);
		}
		if(!TextUtils.isEmpty(mScore)){
			mapValues.put("star", mScore);
		}
		if(mIsVideo){
			mapValues.put("video", mVideoPath);
		}
		mapValues.put("pic", mPhotoPath);
		// The phone value comes from XHApplication.getPhoneCheckSet(false) at the moment of the
		// call, not from this object.
		mapValues.put("phone", XHApplication.getPhoneCheckSet(false));
		return new JSONObject(mapValues);
	}
	
	
}
