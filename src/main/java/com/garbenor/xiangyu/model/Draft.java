/*
 * Local draft of a post holding photo and voice paths, text, a location string, video and
 * merchant-photo flags, and public merchant fields. The static helpers persist a draft through
 * XDB: saveDraft updates or inserts it, and deleteDraft removes the row and then deletes the file
 * at getPhotopath.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.IDObject;
import com.garbenor.im.db.XDB;
import com.garbenor.utils.FileHelper;

public class Draft  extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public static void deleteDraft(Draft draft){
		// The row is removed before the photo file; the file at voicepath is not deleted here.
		XDB.getInstance().delete(draft, true);
		FileHelper.deleteFile(draft.getPhotopath());
	}
	
	public static void saveDraft(Draft draft){
		XDB.getInstance().updateOrInsert(draft, true);
	}
	
	/**
	 * Separate from the ID passed to super(id); no code in this class assigns it.
	 */
	private String ID;
	private String photopath;
	private String voicepath;
	private String content;
	private String showlocation;
	private boolean isMerchantPhoto;
	private boolean isvideo;
	
	/**
	 * Only the ID and the merchant-photo flag are set at creation; the rest comes through setters
	 * or the public fields.
	 */
	public Draft(String id,boolean ismerchantphoto) {
		super(id);
		isMerchantPhoto = ismerchantphoto;
	}
	
	public String getID() {
		return ID;
	}
	
	public boolean isMerchantPhoto() {
		return isMerchantPhoto;
	}
	
	public boolean isVideo(){
		return isvideo;
	}
	
	public void setIsVideo(boolean b){
		isvideo = b;
	}
	
	public String getPhotopath() {
		return photopath;
	}
	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}
	public String getVoicepath() {
		return voicepath;
	}
	public void setVoicepath(String voicepath) {
		this.voicepath = voicepath;
	}
	/**
	 * Returns the location string itself, not a boolean.
	 */
	public String isShowlocation() {
		return showlocation;
	}
	public void setShowlocation(String showlocation) {
		this.showlocation = showlocation;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Merchant details are public fields read and written directly, without accessors.
	 */
	public String merchantPhotoName;
	public int merchantType;
	public int merchantSort;
	public String merchantPhotoPrice;
	public String merchantId;
	
	public float merchantStar;
	
}
