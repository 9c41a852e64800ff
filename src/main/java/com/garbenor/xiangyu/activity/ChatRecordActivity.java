/*
 * Shows a chat record screen with its own title, and opens the home page of whoever's avatar is
 * tapped.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.simpleimpl.ServerChatRecordActivity;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class ChatRecordActivity extends ServerChatRecordActivity {

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mTitleTextStringId = R.string.chat_record;
	}
	
	@Override
	protected void onAvatarClicked(XMessage m) {
		
		Bundle b = new Bundle();
		// For a message the user sent themselves, the id comes from IMKernel's local user;
		// otherwise it is the sender's id.
		b.putString("id", m.isFromSelf() ? IMKernel.getLocalUser() : m.getUserId());
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, OtherHomePageActivity.class, b);
	}
	
}
