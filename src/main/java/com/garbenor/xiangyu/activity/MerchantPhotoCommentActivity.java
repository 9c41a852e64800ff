/*
 * Lets the user post a comment with a star rating on one merchant photo. Merchant and album ids
 * come from the intent. The title-bar button checks the text and pushes the comment event.
 * CommentRunner posts the comment, and on success a toast is shown and the screen closes.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.EditTextNumPromptHelper;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MerchantPhotoCommentActivity extends XHBaseActivity{
	
	@ViewInject(id=R.id.et)
	EditText mEditText;
	@ViewInject(id=R.id.tvNum)
	TextView mTextViewNum;
	@ViewInject(id=R.id.rb)
	RatingBar mRatingBar;
	private String mMerchantId;
	private String mAlbumId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.finish);
		mMerchantId = getIntent().getStringExtra("id");
		mAlbumId = getIntent().getStringExtra("aid");
		FinalActivity.initInjectedView(this);
		mRatingBar.setMax(100);
		// Uses the same 15 as the minimum-length check on submit.
		new EditTextNumPromptHelper(mEditText, mTextViewNum, 15, R.string.et_num_prompt);
		mEventManager.registerEventRunner(XHEventCode.HTTP_AddMerchantPhotoComment, new CommentRunner());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.comment;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Progress 0–100 is mapped to a 0–10 star value. For example, progress 37 gives 3.7.
		float star = mRatingBar.getProgress()/10f;
		String text = mEditText.getText().toString();
		// An empty comment and one under 15 characters each get their own toast. Nothing is sent
		// in either case.
		if(TextUtils.isEmpty(text)){
			mToastManager.show(R.string.toast_input_comment);
		}else if(text.length()<15){
			mToastManager.show(R.string.toast_comment_short);
		}else{
			// The third parameter (cid) is null, so the runner sends the star value rather than a
			// cid.
			pushEvent(XHEventCode.HTTP_AddMerchantPhotoComment, mMerchantId,mAlbumId,null,text,star);
		}
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_AddMerchantPhotoComment && event.isSuccess()){
			mToastManager.show(R.string.toast_comment_success);
			finish();
		}
	}
	
	static class CommentRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String sid = (String)event.getParamAtIndex(0);
			String aid = (String)event.getParamAtIndex(1);
			String cid = (String)event.getParamAtIndex(2);
			String info = (String)event.getParamAtIndex(3);
			Object starParam = event.getParamAtIndex(4);
			String star;
			// A missing star becomes an empty string so the map never holds null for it.
			if(starParam == null){
				star = "";
			}else{
				star = starParam.toString();
			}
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("sid", sid);
			mapValues.put("aid", aid);
			mapValues.put("info", info);
			// With no cid (null or empty) the star is sent. With a cid, the cid is sent and the
			// star is left out.
			if(TextUtils.isEmpty(cid)){
				mapValues.put("star",star);
			}else{
				mapValues.put("cid", cid);
			}
			doPost("http://admin.shopapp.example/api/api.php?m=Store&a=albumadd", mapValues);
			// The response body is not inspected. Success is set whenever doPost returns without
			// throwing.
			event.setSuccess(true);
		}
		
	}
	
}
