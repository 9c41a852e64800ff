/*
 * Picks messages sent by one group member, given in the "uid" extra, as report proof and submits
 * their ids. BaseChooseMessageActivity loads messages using getReadMessageWhere, getFromType and
 * isGroupChat. onCheckCountChanged undoes any check past the tenth. The submit button joins the
 * checked ids with "#!#" and pushes HTTP_ReportChat, and the screen finishes when the report
 * succeeds.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.simpleimpl.BaseChooseMessageActivity;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

import java.util.List;

public class ReportGroupMemberChatActivity extends BaseChooseMessageActivity{
	
	private String mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the id is in place during base setup.
		mUserId = getIntent().getStringExtra("uid");
		super.onCreate(savedInstanceState);
		
		addTextButtonInTitleRight(R.string.submit);
		
		// The title shows this member's name rather than a fixed string.
		setName(mTextViewTitle, mUserId, mName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.report_proof;
		ba.mActivityLayoutId = R.layout.activity_reportsinglechat;
	}
	
	@Override
	protected int getFromType() {
		return 2;
	}
	
	@Override
	protected boolean isGroupChat() {
		return true;
	}
	
	@Override
	protected String getReadMessageWhere() {
		// quotes are doubled so the id stays inside the SQL literal
		return "userid='" + (mUserId == null ? null : mUserId.replace("'", "''")) + "'";
	}
	
	@Override
	public void onCheckCountChanged(List<XMessage> checkedItems,
			XMessage xm) {
		// Checking an 11th message shows a toast and unchecks that same message, which keeps the
		// count at 10.
		if(checkedItems.size() > 10){
			mToastManager.show(R.string.toast_report_more);
			mMessageAdapter.setCheckItem(xm, false);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		List<XMessage> xms = mMessageAdapter.getCheckedMessage();
		// Requiring at least one id guarantees a trailing "#!#", so the substring below never gets
		// a negative end.
		if(xms != null && xms.size() > 0){
			StringBuffer sb = new StringBuffer();
			for(XMessage xm : xms){
				sb.append(xm.getId()).append("#!#");
			}
			// Drops the last separator: ids a and b build "a#!#b#!#", which becomes "a#!#b".
			pushEvent(XHEventCode.HTTP_ReportChat,mUserId,sb.substring(0, sb.length() - 3));
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_ReportChat){
			if(event.isSuccess()){
				finish();
			}
		}
	}
}
