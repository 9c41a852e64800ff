/*
 * SharedPreferences file name and key names for the stored ground filter time and sex.
 */
package com.garbenor.xiangyu.model;

public class SharedPreferenceDefine_GroundFilterParams {

	public static final String SP_GFP = "groundfilterparams";
	
	public static final String KEY_GFP_TIME = "gfp_time";
	
	public static final String KEY_GFP_SEX = "gfp_sex";
	
}
