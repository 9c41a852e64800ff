/*
 * Gives IM screens name and avatar lookups from the card cache, and listens for the login screen
 * being launched. onCreate subscribes to LoginActivityLaunched. onEventRunEnd finishes the screen
 * when that event ends while mDestroyWhenLoginActivityLaunch is true, so IM screens close when the
 * login screen comes up.
 */
package com.garbenor.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.VCardProvider;

/**
 * Base of the IM screens: users' names and avatars from their cards, and, unless
 * mDestroyWhenLoginActivityLaunch is cleared, closing when the login screen is launched.
 */
public class XBaseActivity extends BaseActivity {

	/**
	 * A subclass sets this to false to stay open through the login event.
	 */
	protected boolean mDestroyWhenLoginActivityLaunch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addAndManageEventListener(EventCode.LoginActivityLaunched);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.LoginActivityLaunched && mDestroyWhenLoginActivityLaunch) {
			finish();
		}
	}

	/**
	 * Shows the user's name from the card, or defaultName while there is none.
	 */
	protected void setName(TextView tv, String userId, String defaultName) {
		String name = VCardProvider.getInstance().getCacheName(userId);
		tv.setText(TextUtils.isEmpty(name) ? defaultName : name);
	}

	protected void setAvatar(ImageView iv, String userId) {
		VCardProvider.getInstance().setAvatar(iv, userId);
	}
}
