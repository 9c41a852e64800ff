/*
 * Shared constants; AVATAR_ADMIN is the message type for the group admin notices that XHIMSystem
 * builds.
 */
package com.garbenor.xiangyu.im;

public class Constant {
	public static final int AVATAR_ADMIN = 10;
	public static final String ADMIN = "admin"; 
}
