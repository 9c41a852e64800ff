/*
 * Shows the bound email address or lets the user bind one. On create every panel is hidden and
 * HTTP_CheckBindEmail is pushed; an empty result reveals the bind form and the title-bar button, a
 * non-empty one shows the bound address. The title button pushes HTTP_BindEmail with the address
 * and an MD5 hash of the password. On success the form gives way to the completion panel, where
 * the same button closes the screen.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.utils.Encrypter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;

public class BindEmailActivity extends XHBaseActivity {
	
	private TextView mTextViewTitleRight;
	private View mViewBind;
	private View mViewComplete;
	private View mViewBindInfo;
	
	private EditText mEditTextEmail;
	private EditText mEditTextPwd;

	private TextView mTextViewBindEmail;
	private TextView mTextViewEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextViewTitleRight = (TextView)addTextButtonInTitleRight(R.string.next_step);
		
		mViewBind = findViewById(R.id.viewBind);
		mViewComplete = findViewById(R.id.viewComplete);
		mViewBindInfo = findViewById(R.id.viewBindInfo);
		
		mEditTextEmail = (EditText)findViewById(R.id.etEmail);
		mEditTextPwd = (EditText)findViewById(R.id.etPwd);
		mTextViewBindEmail = (TextView)findViewById(R.id.tvBindEmail);
		mTextViewEmail = (TextView)findViewById(R.id.tvEmail);
		
		// Everything starts hidden until the check result decides which panel appears.
		mViewBind.setVisibility(View.GONE);
		mViewBindInfo.setVisibility(View.GONE);
		mViewComplete.setVisibility(View.GONE);
		mTextViewTitleRight.setVisibility(View.GONE);
		
		registerEditTextForClickOutSideHideIMM(mEditTextEmail);
		registerEditTextForClickOutSideHideIMM(mEditTextPwd);
		
		pushEvent(XHEventCode.HTTP_CheckBindEmail);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.mail_bind;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == XHEventCode.HTTP_CheckBindEmail) {
			if (event.isSuccess()) {
				String email = (String) event.getReturnParamAtIndex(0);
				if (TextUtils.isEmpty(email)) {
					mViewBind.setVisibility(View.VISIBLE);
					mTextViewTitleRight.setVisibility(View.VISIBLE);
				} else {
					mViewBindInfo.setVisibility(View.VISIBLE);
					mTextViewBindEmail.setText(email);
				}
				// Whatever the check returned, empty included, is stored under set_bind_mail.
				XHSharedPreferenceDefine.setStringValue("set_bind_mail", email);
			}
		} else if (code == XHEventCode.HTTP_BindEmail) {
			if (event.isSuccess()) {
				mViewBind.setVisibility(View.GONE);
				mViewComplete.setVisibility(View.VISIBLE);
				// Param 0 is the address that was sent with the request, not a value read from the
				// reply.
				mTextViewEmail.setText(event.getParamAtIndex(0).toString());
				mTextViewTitleRight.setText(R.string.complete);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The completion panel doubles as the state flag: once it is visible the button, now
		// labelled complete, just finishes.
		if (mViewComplete.getVisibility() == View.VISIBLE) {
			finish();
		} else {
			String email = mEditTextEmail.getText().toString();
			String pwd = mEditTextPwd.getText().toString();
			// Both fields must be non-empty; otherwise the tap does nothing and shows no message.
			if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)) {
				pushEvent(XHEventCode.HTTP_BindEmail, email,Encrypter.encryptByMD5(pwd));
			}
		}
	}
	
}
