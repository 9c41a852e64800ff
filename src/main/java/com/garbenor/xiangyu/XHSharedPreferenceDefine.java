/*
 * Reads and writes per-user settings in a SharedPreferences file named after the current user,
 * through typed getters and setters keyed by the KEY_ constants. The public getters choose a
 * default for each key before reading, so an unset setting gives a chosen value rather than false
 * or 0. Each call looks up the file name again, so a change of user changes which file later reads
 * and writes use.
 */
package com.garbenor.xiangyu;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;

public class XHSharedPreferenceDefine {

	/**
	 * Uses the IM kernel's local user first and falls back to the "user" entry in the "im"
	 * preferences file, so this can return null when neither holds a value.
	 */
	public static String getUserSharedPreferenceName(){
		String userid = IMKernel.getLocalUser();
		if(TextUtils.isEmpty(userid)){
			userid = XApplication.getApplication().getSharedPreferences("im", Context.MODE_PRIVATE).getString("user", null);
		}
		return userid;
	}
	public final static String KEY_SET_SOUND_FRIENDCHAT = "set_sound_friendchat";
	public final static String KEY_SET_NOTIFY_DYNAMIC = "set_notify_dynamic";
	public final static String KEY_SET_NOTIFY_FRIENDCHAT = "set_notify_friendchat";
	public final static String KEY_SET_SOUND_FRIEND_LASTESTNEWS = "set_sound_friend_lastestnews";
	public final static String KEY_SET_SOUND_SHAKE = "set_sound_shake";
	public final static String KEY_SET_LOOP_PLAY_MESSAGE = "set_loop_play_message";
	public final static String KEY_SET_AUTO_LOGIN = "set_auto_login";
	public final static String KEY_SET_NO_DISTURB = "set_no_disturb";
	public final static String KEY_SET_NO_DISTURB_MEMBER = "set_no_disturb_member";
	public final static String KEY_SET_CITY_ID = "set_bind_city_id";
	public final static String KEY_SET_CITY_NAME = "set_bind_city_name";
	public final static String KEY_SET_CITY_POINT = "set_bind_city_point";
	public final static String KEY_MY_GROUPID = "mygroup";
	
	public final static String KEY_SET_POINT = "set_bind_point";
	
	public final static String KEY_SET_POINT_TIME = "set_bind_point_time";
	
	public final static String KEY_SET_BIND_PHONE = "set_bind_phone";
	
	public final static String KEY_SET_BIND_MAIL = "set_bind_mail";
	
	public final static String KEY_SET_GAME_NUM = "set_game_num";
	
	public final static String KEY_SET_POSITION = "set_position";
	
	public final static String KEY_SET_SCREEN_PASSWD = "set_screen_passwd";
	
	public final static String KEY_SET_SHOW_PHONE = "set_show_phone";
	
	public final static String KEY_SET_SEX = "gfp_sex";
	public final static String KEY_SET_TIME = "gfp_time";
	
	public final static String KEY_SET_PUSH_CHAT = "set_push_caht";
	public final static String KEY_SET_PUSH_FRIEND_NEWS = "set_push_friend_news";
	public final static String KEY_SET_PUSH_SHARE_NEWS = "set_push_share_news";
	
	/**
	 * Keys in this list default to true and all others to false: for example KEY_SET_NO_DISTURB
	 * with nothing stored reads false. Matching ignores case, but the stored value is still read
	 * under the key exactly as given.
	 */
	public static boolean getBoolValue(Context context,String key){
		if(KEY_SET_SOUND_FRIENDCHAT.equalsIgnoreCase(key)){
			return getBoolValue(context, key,true);
		}else if(KEY_SET_NOTIFY_DYNAMIC.equalsIgnoreCase(key)){
			return getBoolValue(context, key,true);
		}else if(KEY_SET_NOTIFY_FRIENDCHAT.equalsIgnoreCase(key)){
			return getBoolValue(context, key,true);
		}else if(KEY_SET_SOUND_FRIEND_LASTESTNEWS.equalsIgnoreCase(key)){
			return getBoolValue(context, key,true);
		}else if(KEY_SET_SOUND_SHAKE.equalsIgnoreCase(key)){
			return getBoolValue(context, key,true);
		}else if(KEY_SET_LOOP_PLAY_MESSAGE.equalsIgnoreCase(key)){
			return getBoolValue(context, key,true);
		}else if(KEY_SET_AUTO_LOGIN.equalsIgnoreCase(key)){
			return getBoolValue(context, key,true);
		}else if(KEY_SET_SHOW_PHONE.equalsIgnoreCase(key)){
			return getBoolValue(context, key,true);
		}else if(KEY_SET_PUSH_CHAT.equalsIgnoreCase(key)){
			return getBoolValue(context, key,true);
		}else if(KEY_SET_PUSH_FRIEND_NEWS.equalsIgnoreCase(key)){
			return getBoolValue(context, key,true);
		}else if(KEY_SET_PUSH_SHARE_NEWS.equalsIgnoreCase(key)){
			return getBoolValue(context, key,true);
		}
		return getBoolValue(context, key,false);
	}
	
	/**
	 * With a null context nothing is read and the default is returned as is.
	 */
	private static boolean getBoolValue(Context context,String key,boolean defaultValue){
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(getUserSharedPreferenceName(), Context.MODE_PRIVATE);
			defaultValue = sp.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}
	
	/**
	 * A null context makes this a silent no-op. commit writes synchronously and its success result
	 * is dropped.
	 */
	public static void setBoolValue(Context context,String key,boolean value){
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(getUserSharedPreferenceName(), Context.MODE_PRIVATE);
			sp.edit().remove(key).putBoolean(key, value).commit();
		}
	}

	/**
	 * Takes no Context and uses the application object instead, so it depends on
	 * XApplication.getApplication() returning an instance.
	 */
	public static String getStringValue(String key,String defaultValue){
		SharedPreferences sp = XApplication.getApplication().getSharedPreferences(getUserSharedPreferenceName(), Context.MODE_PRIVATE);
		defaultValue = sp.getString(key, defaultValue);
		return defaultValue;
	}
	
	public static void setStringValue(String key,String value){
		SharedPreferences sp = XApplication.getApplication().getSharedPreferences(getUserSharedPreferenceName(), Context.MODE_PRIVATE);
		sp.edit().remove(key).putString(key, value).commit();
	}
	
	
	/**
	 * Nothing stored for set_position reads 1, for set_no_disturb_member reads 2, and for any
	 * other key reads 0.
	 */
	public static int getIntValue(Context context,String key){
		if(KEY_SET_POSITION.equalsIgnoreCase(key)){
			return getIntValue(context, key,1);
		}else if(KEY_SET_NO_DISTURB_MEMBER.equalsIgnoreCase(key)){
			return getIntValue(context, key,2);
		}
		return getIntValue(context, key,0);
	}
	
	private static int getIntValue(Context context,String key,int defaultValue){
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(getUserSharedPreferenceName(), Context.MODE_PRIVATE);
			defaultValue = sp.getInt(key, defaultValue);
		}
		return defaultValue;
	}
	
	public static void setIntValue(Context context,String key,int value){
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(getUserSharedPreferenceName(), Context.MODE_PRIVATE);
			sp.edit().remove(key).putInt(key, value).commit();
		}
	}
	
	/**
	 * Unset keys read as null here, and a null context also gives null.
	 */
	public static String getStringValue(Context context,String key){
		return getStringValue(context, key, null);
	}
	
	private static String getStringValue(Context context,String key,String defaultValue){
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(getUserSharedPreferenceName(), Context.MODE_PRIVATE);
			defaultValue = sp.getString(key, defaultValue);
		}
		return defaultValue;
	}
	public static void setStringValue(Context context,String key,String value){
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(getUserSharedPreferenceName(), Context.MODE_PRIVATE);
			sp.edit().remove(key).putString(key, value).commit();
		}
	}

	
}
