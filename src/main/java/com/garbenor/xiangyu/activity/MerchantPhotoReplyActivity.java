/*
 * Lets the user write a reply to a photo comment and send it. onCreate reads the merchant, album
 * and comment ids, adds an OK button, injects the views and attaches a 140-character counter.
 * Tapping OK pushes HTTP_AddMerchantPhotoComment, which is served by the CommentRunner borrowed
 * from MerchantPhotoCommentActivity. On success the screen shows a toast and closes.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.EditTextNumPromptHelper;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MerchantPhotoReplyActivity extends XHBaseActivity{
	
	private String mMerchantId;
	private String mAlbumId;
	private String mCommentId;
	
	@ViewInject(id=R.id.et)
	EditText mEditText;
	@ViewInject(id=R.id.tvNum)
	TextView mTextViewNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMerchantId = getIntent().getStringExtra("id");
		mAlbumId = getIntent().getStringExtra("aid");
		mCommentId = getIntent().getStringExtra("cid");
		
		addTextButtonInTitleRight(R.string.ok);
		// Injection has to come before the helper below, because mEditText and mTextViewNum are
		// null until it runs.
		FinalActivity.initInjectedView(this);
		// Shows the count for a 140-character limit in tvNum as the user types.
		new EditTextNumPromptHelper(mEditText, mTextViewNum, 140);
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_AddMerchantPhotoComment, 
				new MerchantPhotoCommentActivity.CommentRunner());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_merchantcommentsreply;
		baseAttribute.mTitleTextStringId = R.string.photo_reply_title;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String content = mEditText.getText().toString();
		// Empty text shows a toast and sends no request; whitespace-only text passes, because
		// isEmpty checks only length.
		if(TextUtils.isEmpty(content)){
			mToastManager.show(R.string.toast_input_comment);
			return ;
		}
		// The order of the parameters (merchant, album, comment, text) has to match what
		// CommentRunner reads by index.
		pushEvent(XHEventCode.HTTP_AddMerchantPhotoComment, mMerchantId,mAlbumId,
				mCommentId,content);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_AddMerchantPhotoComment){
			// On failure nothing happens here, so the screen stays open with the typed text still
			// in place.
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_reply_success);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		
	}
}
