/*
 * Serializable extra data for a recent chat: a merchant flag and a merchant id.
 */
package com.garbenor.xiangyu.im;

import java.io.Serializable;

public class RecentChatExt implements Serializable{

	private static final long serialVersionUID = 1L;
	public boolean mIsMerchant;
	public String mMerchantId;
}
