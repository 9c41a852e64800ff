/*
 * Tab host with two tabs, conversations and friends, each opening its activity with its own label
 * and icon selector.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;

import com.garbenor.xiangyu.R;

public class ContactTabActivity extends BaseTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_tab);
		addTab(ConversationActivity.class,R.string.conversation,R.drawable.selector_tab_conversation);
		addTab(FriendActivity.class,R.string.friend,R.drawable.selector_tab_friend);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
