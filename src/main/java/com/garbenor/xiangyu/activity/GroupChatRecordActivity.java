/*
 * Group variant of the chat record screen. It takes the id from the GroupDetail passed as the
 * "group" extra, sets from-type 2, uses its own layout, and lets the list run again on resume and
 * whenever a GroupChatRecordResume event ends.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.GroupDetail;

public class GroupChatRecordActivity extends ChatRecordActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addAndManageEventListener(XHEventCode.GroupChatRecordResume);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mListView.setCanRun(true);
	}
	
	@Override
	protected void onGetId() {
		// Requires the intent to carry a serializable GroupDetail under "group"; no check is made.
		GroupDetail groupDetail=(GroupDetail) getIntent().getSerializableExtra("group");
		mId=groupDetail.getId();
		mFromType=2;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mActivityLayoutId=R.layout.activity_groupchatrecord;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode()==XHEventCode.GroupChatRecordResume) {
			mListView.setCanRun(true);
		}
	}
	
}
