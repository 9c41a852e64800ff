/*
 * SharedPreferences file name and key names for stored game parameters: time, number and user
 * name.
 */
package com.garbenor.xiangyu.model;

public class SharedPreferenceDefine_GameParams {

	public static final String SP_GGP = "gameparams";
	
	public static final String KEY_GGP_TIME = "ggp_time";
	
	public static final String KEY_GGP_NUM = "ggp_mum";
	
	public static final String KEY_GGP_UNAME = "ggp_name";
}
