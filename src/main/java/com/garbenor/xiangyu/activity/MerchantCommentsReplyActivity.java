/*
 * Lets the user post a reply to one merchant comment. onCreate reads the merchant id, comment id
 * and author name from the intent, labels the reply target, ties an EditTextNumPromptHelper with
 * limit 140 to the input and its tvNum view, and registers ReplyRunner for
 * HTTP_AddMerchantComment. The title's OK button pushes that event with both ids and the non-empty
 * text; ReplyRunner posts them as sid, cid and info, and on success the screen shows a toast and
 * closes.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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

/**
 * <p>Description	: 对评论进行回复</p>
 */
public class MerchantCommentsReplyActivity extends XHBaseActivity{

	private String mMerchantId;
	private String mCommentsId;
	
	@ViewInject(id = R.id.tv)
	TextView mTextViewReply;
	
	@ViewInject(id = R.id.et)
	EditText mEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMerchantId = getIntent().getStringExtra("id");
		mCommentsId = getIntent().getStringExtra("cid");
		String name = getIntent().getStringExtra("name");
		
		// Injection must run before mTextViewReply and mEditText are touched below; until then
		// both fields are null.
		FinalActivity.initInjectedView(this);
		addTextButtonInTitleRight(R.string.ok);
		mTextViewReply.setText(new StringBuilder(getString(R.string.reply)).append(":").append(name).toString());
		new EditTextNumPromptHelper(mEditText, (TextView) findViewById(R.id.tvNum), 140);
		mEventManager.registerEventRunner(XHEventCode.HTTP_AddMerchantComment, new ReplyRunner());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.reply_comments;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Adjust-resize makes the window shrink for the soft keyboard so the input and its counter
		// stay in view.
		mEventManager.runEvent(XHEventCode.Set_SoftInputMode, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	/**
	 * No view clicks are handled here; submitting goes through the title button.
	 */
	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String info = mEditText.getText().toString();
		// Empty text pushes no event and gives no feedback; text of only spaces is not empty and
		// is sent.
		if(!TextUtils.isEmpty(info)){
			// ReplyRunner reads these by position, so the order merchant id, comment id, text must
			// match indices 0, 1, 2.
			pushEvent(XHEventCode.HTTP_AddMerchantComment, mMerchantId, mCommentsId, info);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_AddMerchantComment){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_reply_success);
				// The screen closes only on success; on failure the typed text stays for another
				// try.
				this.finish();
			}
		}
	}
	
	private static class ReplyRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String sid = (String) event.getParamAtIndex(0);
			String cid = (String) event.getParamAtIndex(1);
			String info = (String) event.getParamAtIndex(2);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("sid", sid);
			mapValues.put("cid", cid);
			mapValues.put("info", info);
			doPost("http://admin.appserver.example/api/api.php?m=Store&a=addcomment", mapValues);
			// Success is set whenever doPost returns without throwing; the response body is not
			// examined.
			event.setSuccess(true);
		}
		
	}
	
}
