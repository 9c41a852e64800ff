/*
 * Shows five checkboxes for notification and sound settings and keeps them in shared preferences.
 * Two of them, friend-chat and latest-news notification, are also synced with the server. On
 * create, every box is filled from preferences and listeners go only on the three local boxes.
 * Then HTTP_GetPushSet is pushed, and its end in onEventRunEnd sets and saves the two
 * server-backed boxes before wiring their listeners. From then on, toggling either server-backed
 * box saves it locally and sends both flags as 1 or 0 through HTTP_SetPushSet.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.httprunner.PushSetRunner;

public class SetSoundActivity extends XHBaseActivity implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * mCheckFriendChat and mCheckFriendLastestNews are the server-backed boxes; the other three
	 * are stored only in preferences.
	 */
	protected CheckBox mCheckFriendChat;
	protected CheckBox mCheckFriendLastestNews;
	protected CheckBox mCheckSoundConversation;
	protected CheckBox mCheckSoundDynamic;
	
	protected CheckBox mCheckShake;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the "help" button that onTitleRightButtonClicked answers
		addTextButtonInTitleRight(R.string.service);

		mCheckFriendChat = (CheckBox) findViewById(R.id.checkFriendChat);
		mCheckFriendLastestNews = (CheckBox) findViewById(R.id.checkFriendAction);
		mCheckSoundConversation = (CheckBox) findViewById(R.id.cbSoundConversation);
		mCheckSoundDynamic = (CheckBox) findViewById(R.id.cbSoundDynamic);
		mCheckShake = (CheckBox) findViewById(R.id.checkShake);
		
		// Only the three local boxes get a listener here; the two server-backed boxes wait for the
		// HTTP_GetPushSet reply.
		mCheckSoundConversation.setOnCheckedChangeListener(this);
		mCheckSoundDynamic.setOnCheckedChangeListener(this);
		mCheckShake.setOnCheckedChangeListener(this);
		// The listeners are already attached, so any box whose stored value differs from its
		// layout state fires onCheckedChanged, which just writes the same value back.
		updateData();
		
		// The same runner class serves both codes, with one instance registered for each.
		mEventManager.registerEventRunner(XHEventCode.HTTP_SetPushSet, new PushSetRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetPushSet, new PushSetRunner());
		pushEvent(XHEventCode.HTTP_GetPushSet);
	}

	/**
	 * Each box mirrors one boolean key, and the key names do not follow the field names, e.g.
	 * mCheckFriendLastestNews reads set_notify_dynamic.
	 */
	private void updateData(){
		mCheckFriendChat.setChecked(XHSharedPreferenceDefine.getBoolValue(this, "set_notify_friendchat"));
		mCheckFriendLastestNews.setChecked(XHSharedPreferenceDefine.getBoolValue(this, "set_notify_dynamic"));
		mCheckSoundConversation.setChecked(XHSharedPreferenceDefine.getBoolValue(this, "set_sound_friendchat"));
		mCheckSoundDynamic.setChecked(XHSharedPreferenceDefine.getBoolValue(this, "set_sound_friend_lastestnews"));
		mCheckShake.setChecked(XHSharedPreferenceDefine.getBoolValue(this, "set_sound_shake"));
		
	}
	
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Sets all five keys to true without touching the server; it is static so it can run without
	 * this screen.
	 */
	public static void ResetConfig(Context context){
		XHSharedPreferenceDefine.setBoolValue(context, "set_sound_friendchat", true);
		XHSharedPreferenceDefine.setBoolValue(context, "set_sound_friend_lastestnews", true);
		XHSharedPreferenceDefine.setBoolValue(context, "set_notify_friendchat", true);
		XHSharedPreferenceDefine.setBoolValue(context, "set_notify_dynamic", true);
		XHSharedPreferenceDefine.setBoolValue(context, "set_sound_shake", true);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute aAttribute) {
		super.onInitAttribute(aAttribute);
		aAttribute.mTitleTextStringId = R.string.set_sound;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, UserServiceActivity.class);
		super.onTitleRightButtonClicked(v);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The server-backed branches always send the pair (chat, latest news), taking the other
		// flag from its box, e.g. unchecking chat while news is checked pushes (0, 1).
		if(buttonView == mCheckFriendChat){
			XHSharedPreferenceDefine.setBoolValue(this, "set_notify_friendchat", isChecked);
			pushEvent(XHEventCode.HTTP_SetPushSet, isChecked ? 1 : 0,mCheckFriendLastestNews.isChecked() ? 1 : 0);
		}else if(buttonView == mCheckFriendLastestNews){
			XHSharedPreferenceDefine.setBoolValue(this, "set_notify_dynamic", isChecked);
			pushEvent(XHEventCode.HTTP_SetPushSet, mCheckFriendChat.isChecked() ? 1 : 0 , isChecked ? 1 : 0);
		}else if(buttonView == mCheckShake)
			XHSharedPreferenceDefine.setBoolValue(this, "set_sound_shake", isChecked);
		else if(buttonView == mCheckSoundConversation)
			XHSharedPreferenceDefine.setBoolValue(this, "set_sound_friendchat", isChecked);
		else if(buttonView == mCheckSoundDynamic)
			XHSharedPreferenceDefine.setBoolValue(this, "set_sound_friend_lastestnews", isChecked);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_GetPushSet){
			if(event.isSuccess()){
				// Index 0 is chat and index 1 is latest news; any nonzero value, e.g. 2, counts as
				// true.
				boolean mbChat = (((Integer)event.getReturnParamAtIndex(0)) == 0 ? false : true);
				boolean mbLastestNews = (((Integer)event.getReturnParamAtIndex(1)) == 0 ? false : true);
				mCheckFriendChat.setChecked(mbChat);
				mCheckFriendLastestNews.setChecked(mbLastestNews);
				XHSharedPreferenceDefine.setBoolValue(this, "set_notify_friendchat", mbChat);
				XHSharedPreferenceDefine.setBoolValue(this, "set_notify_dynamic", mbLastestNews);	
			}
			// listeners are attached only now so loading the server state does not push it back
			mCheckFriendChat.setOnCheckedChangeListener(this);
			mCheckFriendLastestNews.setOnCheckedChangeListener(this);
		}
	}
	
	
}
