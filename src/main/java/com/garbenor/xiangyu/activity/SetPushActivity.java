/*
 * Keeps three push switches (chat, friend news, share news) in step with preferences and the
 * server. Start shows the stored values, then HTTP_GetPushSet fetches the server's, and a
 * successful reply updates the boxes and preferences. Listeners are attached only when that reply
 * arrives, successful or not. From then on, each change sends all three flags with
 * HTTP_SetPushSet, and preferences are written only after a request succeeds.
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

public class SetPushActivity extends XHBaseActivity implements CompoundButton.OnCheckedChangeListener{

	protected CheckBox mChkChat,mChkFriend,mChkShare;
	/**
	 * These start values are replaced by the stored ones in onCreate.
	 */
	private boolean mbChat = true,mbFriend = true,mbShare = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addTextButtonInTitleRight(R.string.service);
		
		mChkChat = (CheckBox)findViewById(R.id.checkChat);
		mChkFriend = (CheckBox)findViewById(R.id.checkFriend);
		mChkShare = (CheckBox)findViewById(R.id.checkShare);

		
		
		mbChat = XHSharedPreferenceDefine.getBoolValue(this, "set_push_caht");
		mbFriend = XHSharedPreferenceDefine.getBoolValue(this, "set_push_friend_news");
		mbShare = XHSharedPreferenceDefine.getBoolValue(this, "set_push_share_news");
		
		// Set before any listener exists, so restoring them sends nothing.
		mChkChat.setChecked(mbChat);
		mChkFriend.setChecked(mbFriend);
		mChkShare.setChecked(mbShare);
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetPushSet, new PushSetRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_SetPushSet, new PushSetRunner());
		addAndManageEventListener(XHEventCode.HTTP_GetPushSet);
		addAndManageEventListener(XHEventCode.HTTP_SetPushSet);
		pushEvent(XHEventCode.HTTP_GetPushSet);
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if ( evt.getEventCode() == XHEventCode.HTTP_GetPushSet){
			if ( evt.isSuccess() ){
				// Reply order is chat, friend, share; any non-zero value means on.
				int pushchat = (Integer)evt.getReturnParamAtIndex(0);
				int pushfriend = (Integer)evt.getReturnParamAtIndex(1);
				int sharefriend = (Integer)evt.getReturnParamAtIndex(2);
				
				mbChat = pushchat != 0;
				mbFriend = pushfriend != 0;
				mbShare = sharefriend != 0;
				
				mChkChat.setChecked(mbChat);
				mChkFriend.setChecked(mbFriend);
				mChkShare.setChecked(mbShare);
				
				saveLocal();
			}
			
			// Attached after the reply, so the setChecked calls above send nothing; until the
			// reply arrives, changes to the boxes are not sent.
			mChkChat.setOnCheckedChangeListener(this);
			mChkFriend.setOnCheckedChangeListener(this);
			mChkShare.setOnCheckedChangeListener(this);
		}else if (evt.getEventCode() == XHEventCode.HTTP_SetPushSet){
			if ( evt.isSuccess() ){
				// On success, all three current flags are stored together.
				saveLocal();
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.set_push;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View rightButton) {
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, UserServiceActivity.class);
		super.onTitleRightButtonClicked(rightButton);
	}

	private void saveToServer(){
		// Every change sends all three flags as 1 or 0, not only the one that changed.
		pushEventNoProgress(XHEventCode.HTTP_SetPushSet, mbChat?1:0,mbFriend?1:0,mbShare?1:0);
	}
	
	private void saveLocal(){
		XHSharedPreferenceDefine.setBoolValue(this, "set_push_caht", mbChat);
		XHSharedPreferenceDefine.setBoolValue(this, "set_push_friend_news", mbFriend);
		XHSharedPreferenceDefine.setBoolValue(this, "set_push_share_news", mbShare);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box change updates its field and sends; nothing is written locally until the Set
		// reply succeeds.
		if ( buttonView == mChkChat ){
			mbChat = isChecked;
			saveToServer();
		}else if ( buttonView == mChkFriend ){
			mbFriend = isChecked;
			saveToServer();
		}else if ( buttonView == mChkShare ){
			mbShare = isChecked;
			saveToServer();
		}
	}
	
	/**
	 * Defaults: all three pushes on.
	 */
	public static void ResetConfig(Context context){
		XHSharedPreferenceDefine.setBoolValue(context, "set_push_caht", true);
		XHSharedPreferenceDefine.setBoolValue(context, "set_push_friend_news", true);
		XHSharedPreferenceDefine.setBoolValue(context, "set_push_share_news", true);
	}
	
}
