/*
 * Collects app-wide constants: a default picture resource, the admin name and avatar value,
 * merchant photo request size and a name length limit.
 */
package com.garbenor.xiangyu;

public class Constant {

	public final static int defaultPicResId = R.drawable.default_pic_126;
	
	public static final String ADMIN = "admin";
	public static final int AVATAR_ADMIN = 10;
	
	public final static int MerchantPhoto_ReqHeight = 1600;
	public final static int MerchantPhoto_ReqWidth = 800;
	
	public final static int NameLimitLength = 32;
}
