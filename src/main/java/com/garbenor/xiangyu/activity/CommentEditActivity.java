/*
 * Collects a comment of at most 50 characters on the shared edit screen and sends it together with
 * the picture and comment ids from the launching intent. A successful send returns result code 2
 * and closes the screen.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class CommentEditActivity extends CommonEditActivity {

	private String picid;
	private String cid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Both extras may be null if the launcher omitted them; they are passed to the send event
		// unchanged.
		picid = intent.getStringExtra("picid");
		cid = intent.getStringExtra("cid");
		super.onCreate(savedInstanceState);
		mTextViewTitle.setText(getString(R.string.share_comment));
	}

	
	@Override
	protected int getMaxLength() {
		return 50;
	}
	
	@Override
	protected void onOKButtonClicked() {
		super.onOKButtonClicked();
		String textString = mEditText.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces sends nothing, and the trimmed
		// text is what gets sent.
		if(!textString.isEmpty()){
			pushEvent(XHEventCode.HTTP_SendComment, picid,cid,mEditText.getText().toString().trim());
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_SendComment){
			if(event.isSuccess()){
				Intent intent = new Intent();
				setXResult(2, intent);
				finish();
			}
		}
	}
}
