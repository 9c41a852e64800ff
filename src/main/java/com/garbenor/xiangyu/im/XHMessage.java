/*
 * Extends the IM message with gift, discount, quote and image-text data by reusing base fields and
 * an extension object. Gift id and name ride on the display name and content, and the gift subtype
 * rides on the size field. The other values live in a MsgExt held in mMsgExt. Each extension
 * setter first creates the MsgExt if needed, writes one field, then passes the same object back
 * through setExtObj so the base class keeps it. While no MsgExt exists, the getters return an
 * empty string, or 0 for the image-text subtype.
 */
package com.garbenor.xiangyu.im;

import android.database.Cursor;
import android.text.TextUtils;

import com.garbenor.im.IMMessage;

public class XHMessage extends IMMessage{
	public static final int TYPE_GIFT = 50;
	public static final int TYPE_DISCOUNT = 60;
	public static final int TYPE_IMGTEXT = 70;
	
	public static final int GIFT_SUBTYPE_NORMAL = 1;
	public static final int GIFT_SUBTYPE_SCENE = 2;
	public static final int GIFT_SUBTYPE_PHYSICAL = 3;
	
	public static final int IMGTEXT_SUBTYPE_Enter_PreferetionDetail = 0;
	public static final int IMGTEXT_SUBTYPE_Enter_Web = 1;
	public static final int IMGTEXT_SUBTYPE_Enter_None = 2;
	public static final int IMGTEXT_SUBTYPE_Enter_Group = 3;
	public static final int IMGTEXT_SUBTYPE_Share_HomePageBook = 4;
	public static final int IMGTEXT_SUBTYPE_Share_Group = 5;
	public static final int IMGTEXT_SUBTYPE_Share_Success_Consume = 6;
	public static final int IMGTEXT_SUBTYPE_Game = 7;
	public static final int IMGTEXT_SUBTYPE_AD = 8;//广告
	
	protected MsgExt mMsgExt;
	
	public XHMessage(Cursor cursor){
		super(cursor);
		// Only a cursor row that yields an extension object gets mMsgExt; if that object is not a
		// MsgExt, the cast throws ClassCastException.
		if(mExtObj != null){
			mMsgExt = (MsgExt)mExtObj;
		}
	}
	
	public XHMessage(String id,int type) {
		super(id, type);
	}

	/*
	 *  mExtString存对方是否已读
	 */
	public boolean isOtherSideReaded(){
		// Boolean.valueOf gives true only for "true" in any letter case; null or any other text
		// gives false.
		return Boolean.valueOf(mExtString);
	}
	
	public void setGiftId(String giftId){
		setDisplayName(giftId);
	}
	
	public String getGiftId(){
		return getDisplayName();
	}
	
	public String getGiftName(){
		return getContent();
	}
	
	public void setGiftSubType(int type){
		setSize(type);
	}
	
	public int getGiftSubType(){
		// The subtype is stored in mSize, so it is cast back to int here; a value set through
		// setGiftSubType comes back unchanged.
		return (int) mSize;
	}
	
	public void setGiftPhysicalDid(String did){
		checkExtObj();
		mMsgExt.mGiftDid = did;
		setExtObj(mMsgExt);
	}
	
	public String getGiftPhysicalDid(){
		return mMsgExt == null ? "" : mMsgExt.mGiftDid;
	}
	
	public void setGiftCharm(String charm){
		checkExtObj();
		mMsgExt.mGiftCharm = charm;
		setExtObj(mMsgExt);
	}
	
	public String getGiftCharm(){
		return mMsgExt == null ? "" : mMsgExt.mGiftCharm;
	}
	
	public void setGiftPrice(String price){
		checkExtObj();
		mMsgExt.mGiftPrice = price;
		setExtObj(mMsgExt);
	}
	
	public String getGiftPrice(){
		return mMsgExt == null ? "" : mMsgExt.mGiftPrice;
	}
	
	public void setQuoteUserId(String quoteUserId){
		checkExtObj();
		mMsgExt.mQuoteUserId = quoteUserId;
		setExtObj(mMsgExt);
	}
	
	public String getQuoteUserId(){
		return mMsgExt == null ? "" : mMsgExt.mQuoteUserId;
	}
	
	public boolean isQuote(){
		// A message counts as a quote only when the quoted user id is non-null and non-empty.
		return !TextUtils.isEmpty(getQuoteUserId());
	}
	
	public void setQuoteUserName(String quoteUserName){
		checkExtObj();
		mMsgExt.mQuoteUserName = quoteUserName;
		setExtObj(mMsgExt);
	}
	
	public String getQuoteUserName(){
		return mMsgExt == null ? "" : mMsgExt.mQuoteUserName;
	}
	
	public void setDiscountId(String discountId){
		checkExtObj();
		mMsgExt.mDiscountId = discountId;
		setExtObj(mMsgExt);
	}
	
	public String getDiscountId(){
		return mMsgExt == null ? "" : mMsgExt.mDiscountId;
	}
	
	public void setImgTextSubType(int type){
		checkExtObj();
		mMsgExt.mImgTextSubType = type;
		setExtObj(mMsgExt);
	}
	
	public int getImgTextSubType(){
		return mMsgExt == null ? 0 : mMsgExt.mImgTextSubType;
	}
	
	public void setImgTextEventValue(String value){
		checkExtObj();
		mMsgExt.mImgTextEventValue = value;
		setExtObj(mMsgExt);
	}
	
	public String getImgTextEventValue(){
		return mMsgExt == null ? "" : mMsgExt.mImgTextEventValue;
	}
	
	/**
	 * Every extension setter calls this first, so the field write that follows never hits a null
	 * mMsgExt.
	 */
	protected void checkExtObj(){
		if(mMsgExt == null){
			mMsgExt = new MsgExt();
		}
	}
}
