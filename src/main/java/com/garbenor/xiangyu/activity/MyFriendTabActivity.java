/*
 * Builds the friends screen as a tab host on the common tab layout. It adds four contact-list
 * activities as tabs, each with a title string and an icon selector, in the order they appear left
 * to right.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;

import com.garbenor.xiangyu.R;

/**
 * The contact lists as tabs: friends, the users followed, fans and the blacklist.
 */
public class MyFriendTabActivity extends BaseTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_tab);
		addTab(FriendActivity.class,R.string.friend,R.drawable.selector_tab_friend);
		addTab(AttentionActivity.class,R.string.attention,R.drawable.selector_tab_attention);
		addTab(FansListActivity.class,R.string.fans,R.drawable.selector_tab_fans);
		addTab(BlackListActivity.class,R.string.blacklist,R.drawable.selector_tab_blacklist);
	}
}
