/*
 * Report flow for a one-to-one chat. The base class loads messages matching the "fromself=0"
 * clause, and checks are capped at 10. Submitting sends the joined ids and mId, a field from
 * BaseChooseMessageActivity, as HTTP_ReportChat. The screen finishes when that event succeeds.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.ui.simpleimpl.BaseChooseMessageActivity;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

import java.util.List;

public class ReportSingleChatActivity extends BaseChooseMessageActivity 
				implements IMMessageAdapter.OnCheckListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.submit);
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
		return 1;
	}
	
	@Override
	protected boolean isGroupChat() {
		return false;
	}
	
	@Override
	protected String getReadMessageWhere() {
		// Where clause the base class applies when it reads messages for this chat.
		return "fromself=0";
	}

	@Override
	public void onCheckCountChanged(List<XMessage> checkedItems,
			XMessage xm) {
		// An 11th check is reverted on the item just checked, with a toast.
		if(checkedItems.size() > 10){
			mToastManager.show(R.string.toast_report_more);
			mMessageAdapter.setCheckItem(xm, false);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		List<XMessage> xms = mMessageAdapter.getCheckedMessage();
		// A non-empty list guarantees a trailing separator for the substring below.
		if(xms != null && xms.size() > 0){
			StringBuffer sb = new StringBuffer();
			for(XMessage xm : xms){
				sb.append(xm.getId()).append("#!#");
			}
			// For one id x the buffer is "x#!#" and the sent value is "x".
			pushEvent(XHEventCode.HTTP_ReportChat,mId,sb.substring(0, sb.length() - 3));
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
