/*
 * Serializable holder for extra message data: the image-text subtype and event value, the quoted
 * user, gift details and a discount id.
 */
package com.garbenor.xiangyu.im;

import java.io.Serializable;

public class MsgExt implements Serializable{
	private static final long serialVersionUID = 1L;
	public int mImgTextSubType;
	public String mImgTextEventValue;
	public String mQuoteUserId;
	public String mQuoteUserName;
	
	public String mGiftDid;
	public String mGiftCharm;
	public String mGiftPrice;
	
	public String mDiscountId;
}
