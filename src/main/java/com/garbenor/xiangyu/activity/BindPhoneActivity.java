/*
 * Runs phone binding across three panels. HTTP_CheckBindPhone decides between the bound-number
 * panel and the number-entry panel. Sending a valid number pushes HTTP_SendPhoneVerifyCode; on
 * success entry gives way to the code-and-password panel and the number is kept in mPhone.
 * Confirming pushes HTTP_BindPhone with that number, the code and the password, and success shows
 * a toast and closes the screen.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;

public class BindPhoneActivity extends XHBaseActivity {

	private EditText mEditText;
	private View mViewBind;
	private View mViewBindInfo;
	private View mViewInput;
	private TextView mTextViewBindPhone;
	
	private EditText mEditTextCode;
	private EditText mEditTextPwd;
	
	/**
	 * Number the code was sent to; stays null until a send succeeds.
	 */
	private String mPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditText = (EditText)findViewById(R.id.etPhone);
		
		mViewBind = findViewById(R.id.viewBind);
		mViewBindInfo = findViewById(R.id.viewBindInfo);
		mViewInput = findViewById(R.id.viewInput);
		mTextViewBindPhone = (TextView)findViewById(R.id.tvBindPhone);
		
		mEditTextCode = (EditText)findViewById(R.id.etCode);
		mEditTextPwd = (EditText)findViewById(R.id.etPwd);
		
		// All panels start hidden until the check result picks one.
		mViewBind.setVisibility(View.GONE);
		mViewBindInfo.setVisibility(View.GONE);
		mViewInput.setVisibility(View.GONE);
		
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);
		
		pushEvent(XHEventCode.HTTP_CheckBindPhone);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.bind_phone;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == XHEventCode.HTTP_CheckBindPhone) {
			if (event.isSuccess()) {
				String phone = (String) event.getReturnParamAtIndex(0);
				if (TextUtils.isEmpty(phone)) {
					mViewBind.setVisibility(View.VISIBLE);
				} else {
					mViewBindInfo.setVisibility(View.VISIBLE);
					mTextViewBindPhone.setText(phone);
				}
			}
		} else if (code == XHEventCode.HTTP_SendPhoneVerifyCode) {
			if (event.isSuccess()) {
				mViewBind.setVisibility(View.GONE);
				mViewInput.setVisibility(View.VISIBLE);
				
				// Read from the event's input param, so later edits to the phone field do not
				// change which number is bound.
				mPhone = (String) event.getParamAtIndex(0);
			}
		} else if (code == XHEventCode.HTTP_BindPhone) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.bind_success);
				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back from the code panel returns to number entry and clears the code, keeping the
		// password field and mPhone.
		if (mViewInput.getVisibility() == View.VISIBLE) {
			mViewInput.setVisibility(View.GONE);
			mViewBind.setVisibility(View.VISIBLE);
			
			mEditTextCode.setText(null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnSend) {
			String phone = mEditText.getText().toString();
			// An empty field is ignored silently; a non-empty one failing isPhoneNumber shows an
			// error toast instead of sending.
			if (!TextUtils.isEmpty(phone)) {
				if (!XHUtils.isPhoneNumber(phone)) {
					mToastManager.show(R.string.toast_phone_error);
				} else {
					pushEvent(XHEventCode.HTTP_SendPhoneVerifyCode, phone);
				}
			}
		} else if (id == R.id.btnOK) {
			String code = mEditTextCode.getText().toString();
			String pwd = mEditTextPwd.getText().toString();
			// Both code and password are required; the number comes from mPhone, not from the
			// phone field.
			if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd)) {
				pushEvent(XHEventCode.HTTP_BindPhone, mPhone,code,pwd);
			}
		}
	}
}
