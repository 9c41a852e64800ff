/*
 * Reply editor built on CommonEditActivity, with a length limit of 50. OK pushes HTTP_SendComment
 * with the "picid" and "cid" extras and the trimmed text. A successful send sets result 1 and
 * finishes.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class ReplayEditActivity extends CommonEditActivity{

	private String picid;
	private String cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are read before super.onCreate, so they are already set while the base class
		// sets up.
		Intent it = getIntent();
		picid = it.getStringExtra("picid");
		cid=it.getStringExtra("cid");
		super.onCreate(savedInstanceState);
		mTextViewTitle.setText(getString(R.string.reply));
	}
	
	@Override
	protected int getMaxLength() {
		// Returned to the base class as the maximum input length.
		return 50;
	}
	
	@Override
	protected void onOKButtonClicked() {
		super.onOKButtonClicked();
		pushEvent(XHEventCode.HTTP_SendComment,picid,cid,mEditText.getText().toString().trim());
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_SendComment && event.isSuccess()){
			Intent it = new Intent();
			// Result code 1 with an empty intent marks a sent reply to the caller.
			setXResult(1,it);
			finish();
		}else{
			ToastManager.getInstance(getParent()).show(R.string.reply_fail);
		}
	}
}
