/*
 * Editable merchant record that collects basic fields, categories and a list of photos or videos,
 * and turns them into strings for upload. Callers write the public m-prefixed fields directly. The
 * lists are reached through getters that return the live lists, so a caller that changes one
 * changes this object. getMedia serializes each photo through MerchantPhotoInfo.getJSObject, and
 * getUploadChildString joins the child type ids. city_name reads a resource when the object is
 * constructed, so an instance can only be created once XHApplication is available.
 */
package com.garbenor.xiangyu.model;

import android.location.Location;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class MerchantInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String mId = "";
	public String mName = "";
	/**
	 * The default "1" maps to the first entry of the merchant_name array in getStringType.
	 */
	public String mType_id = "1";
	public String mPhone = "";
	public String mAddress = "";
	private String point = "";
	public String mCloseTo = "";
	public String mBussinessTime = "";
	public String mFeature = "";
	public String mLastEditTime = "";
	public String city_name = XHApplication.getApplication().getResources()
			.getString(R.string.city_name);
	private int percent;
	private int status;
	private SecondType secondType;
	public ArrayList<MerchantPhotoInfo> mPhotoInfos = new ArrayList<MerchantPhotoInfo>();
	private ArrayList<SecondTypeBody> sorts = new ArrayList<SecondTypeBody>();
	private ArrayList<SecondType> childTypes = new ArrayList<SecondType>();
	private boolean isStorage = false;

	public boolean isStorage() {
		return isStorage;
	}

	public void setStorage(boolean isStorage) {
		this.isStorage = isStorage;
	}
	
	public String getNeedToUpload(){
		String s = "";
		
		
		return s;
	}
	
	/**
	 * mType_id is 1-based: "1" reads index 0 and "3" reads index 2. Non-numeric text throws
	 * NumberFormatException, and a value outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public String getStringType(){
		String[] types = XHApplication.getApplication()
				.getApplicationContext().getResources().getStringArray(R.array.merchant_name);
		int index = Integer.valueOf(mType_id) - 1;
		return types[index];
	}
	
	public ArrayList<MerchantPhotoInfo> getmPhotoInfos() {
		return mPhotoInfos;
	}
	
	public void addmPhotoInfo(MerchantPhotoInfo mPhotoInfo){
		mPhotoInfos.add(mPhotoInfo);
	}
	
	/**
	 * Matches on getmId() and replaces every entry with an equal id, not only the first. If
	 * nothing matches, the list is left unchanged.
	 */
	public void updataPhotoInfo(MerchantPhotoInfo mPhotoInfo){
		for(int i=0;i<mPhotoInfos.size();i++){
			if(mPhotoInfos.get(i).getmId().equals(mPhotoInfo.getmId())){
				mPhotoInfos.set(i, mPhotoInfo);
			}
		}
	}

	public void setmPhotoInfos(ArrayList<MerchantPhotoInfo> mPhotoInfos) {
		this.mPhotoInfos = mPhotoInfos;
	}
	
	public void removePhotoInfo(MerchantPhotoInfo mPhotoInfo){
		mPhotoInfos.remove(mPhotoInfo);
	}

	public ArrayList<SecondTypeBody> getSorts() {
		return sorts;
	}

	public void setSorts(ArrayList<SecondTypeBody> sorts) {
		this.sorts = sorts;
	}
	
	public void addSort(SecondTypeBody secondTypeBody){
		sorts.add(secondTypeBody);
	}
	
	/**
	 * Replaces each entry whose getId() matches. The argument is not added when nothing matches.
	 */
	public void updateSort(SecondTypeBody secondTypeBody){
		for (int i = 0; i < sorts.size(); i++) {
			if(sorts.get(i).getId() == secondTypeBody.getId()){
				sorts.set(i, secondTypeBody);
			}
		}
	}
	
	public boolean hasSort(SecondTypeBody secondTypeBody){
		// Relies on SecondTypeBody equality through contains, not on the id comparison that
		// updateSort uses.
		return sorts.contains(secondTypeBody);
	}
	
	private boolean isCanUpload = false;
	
	/**
	 * Returns a stored flag set only by setIsCanUpload. It is not derived from the photo list.
	 */
	public Boolean getIsCanUpload(){
		return isCanUpload;
	}
	
	public void setIsCanUpload(Boolean b){
		isCanUpload = b;
	}

	@Override
	public String toString() {
		return "MerchantInfo [mName=" + mName + ", mType_id=" + mType_id
				+ ", mPhone=" + mPhone + ", mAddress=" + mAddress + ", mCloseTo=" + mCloseTo
				+ ", mBussinessTime=" + mBussinessTime + ", mFeature="
				+ mFeature + ", mLastEditTime=" + mLastEditTime
				+ ", city_name=" + city_name + ", mPhotoInfos=" + mPhotoInfos + "]";
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public SecondType getSecondType() {
		// When no type is set, a new SecondType is returned on each call and is not stored, so
		// changes made to it are lost.
		return secondType == null ? new SecondType() : secondType;
	}

	public void setSecondType(SecondType secondType) {
		this.secondType = secondType;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
	
	public void setPoint(Location lct){
		// XHApplication.locationToPoint converts the Location into the point string.
		point = XHApplication.locationToPoint(lct);
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public ArrayList<SecondType> getChildTypes() {
		return childTypes;
	}

	public void setChildTypes(ArrayList<SecondType> childTypes) {
		this.childTypes = childTypes;
	}
	
	/**
	 * Each id is followed by a comma, so ids 3 and 5 give "3,5,". An empty list gives null, not
	 * "".
	 */
	public String getUploadChildString(){
		if(childTypes.size() > 0){
			String s = childTypes.get(0).getId() + ",";
			for (int i = 1; i < childTypes.size(); i++) {
				s += childTypes.get(i).getId() + ",";
			}
			return s;
		}
		return null;
	}
	
	/**
	 * Builds JSON array text: two photos give "[{...},{...}]", with "]" added after the last
	 * element. With no photos the loop never runs and "[]" is returned.
	 */
	public String getMedia(){
		String s = "[";
		for (int i = 0; i < mPhotoInfos.size(); i++) {
			MerchantPhotoInfo info = mPhotoInfos.get(i);
			JSONObject j = info.getJSObject(mId);
			if( i == mPhotoInfos.size() - 1){
				s += j + "]";
			}else{
				s += j + ",";
			}
		}
		return mPhotoInfos.isEmpty() ? "[]" : s;
		
	}
}
