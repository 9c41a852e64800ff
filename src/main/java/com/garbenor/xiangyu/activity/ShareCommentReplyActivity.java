/*
 * Lets the user reply to a share comment. The share id, comment id and title come from the intent
 * built by launch. Input is capped at 50 characters, and OK sends HTTP_PublishShareComment,
 * closing the screen only when it succeeds.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class ShareCommentReplyActivity extends CommonEditActivity{

	private String mShareId;
	private String mCid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mShareId = getIntent().getStringExtra("shareid");
		mCid = getIntent().getStringExtra("cid");
		// A missing or empty cid becomes "0", so the request always carries a comment id.
		if(TextUtils.isEmpty(mCid))
			mCid = "0";
		mTextViewTitle.setText(getIntent().getStringExtra("title") + "  " + getString(R.string.reply));
		// LengthFilter cuts typed or pasted text at getMaxLength() characters, here 50.
		mEditText.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(getMaxLength())});
	}
	
	@Override
	protected int getMaxLength() {
		return 50;
	}
	
	public static void launch(Activity activity,String title,String shareId,String cid){
		Intent intent = new Intent(activity,ShareCommentReplyActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("shareid", shareId);
		intent.putExtra("cid", cid);
		activity.startActivity(intent);
	}

	@Override
	protected void onOKButtonClicked() {
		String content = mEditText.getText().toString();
		// Empty text sends nothing and leaves the screen open.
		if(!TextUtils.isEmpty(content))
			pushEvent(XHEventCode.HTTP_PublishShareComment, mShareId,mCid,content);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_PublishShareComment){
			// On failure the screen stays open with the text, so the user can retry.
			if(event.isSuccess()){
				finish();
			}
		}
	}
	
}
