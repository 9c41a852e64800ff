/*
 * Recent-chat manager that plays a sound and/or vibrates for incoming unread messages, depending
 * on the user's notification settings and an hourly do-not-disturb mask. After that check it
 * passes every object to the base handling. The constructor stores the instance in sInstance, so
 * getInstance returns null until one has been built.
 */
package com.garbenor.xiangyu.im;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.XMessage;
import com.garbenor.xiangyu.SoundPlayManager;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XHRecentChatManager extends RecentChatManager{
	
	public static RecentChatManager getInstance(){
		return getInstance_2();
	}
	
	public static XHRecentChatManager getInstance_2(){
		return sInstance;
	}
	
	private static XHRecentChatManager sInstance;
	
	private Map<String, Integer> mMapIdToUnread = new ConcurrentHashMap<String, Integer>();
	
	protected XHRecentChatManager() {
		sInstance = this;
	}
	
	@Override
	protected void onInitial(IMKernel kernel) {
		super.onInitial(kernel);
		mMapIdToUnread.clear();
	}
	
	@Override
	protected void onHandleObject(Object obj) {
		if(obj instanceof XMessage){
			final XMessage xm = (XMessage) obj;
			if (!xm.isFromSelf() && !xm.isReaded()) {
				boolean notify = XHSharedPreferenceDefine.getBoolValue(
						XApplication.getApplication(),
						"set_notify_friendchat");
				if (notify) {
					int no_disturb_time = XHSharedPreferenceDefine.getIntValue(
							XApplication.getApplication(),
							"set_no_disturb");
					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					int hours = c.get(Calendar.HOUR_OF_DAY);
					// set_no_disturb is a bitmask in which bit n mutes hour n of the day. For
					// example, a value of 3 silences 00:00 to 01:59: at hour 1, 1<<1 & 3 is 2,
					// which is non-zero, so no alert fires.
					if ((1 << hours & no_disturb_time) == 0) {
						boolean sound = XHSharedPreferenceDefine.getBoolValue(
								XApplication.getApplication(),
								"set_sound_friendchat");
						if (sound) {
							SoundPlayManager.playSound();
						}
						boolean shake = XHSharedPreferenceDefine.getBoolValue(
								XApplication.getApplication(),
								"set_sound_shake");
						if (shake) {
							SoundPlayManager.vibrate();
						}
					}
				}
			}
		}
		// Every object reaches this call, whether or not an alert fired, so the base recent-chat
		// handling is never skipped.
		super.onHandleObject(obj);
	}
	
	
}
