/*
 * Shows the bound phone number and, when none is bound, lets the user bind one with a verification
 * code. The number is cached in shared preferences under "set_bind_phone". With no cached value,
 * onCreate asks the server through HTTP_CheckBindPhone. Only an empty server answer unlocks the
 * phone field, shows the l1 block and wires the get-code and submit buttons. A successful bind
 * caches the typed number and locks the field again.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.XHUtils;

public class SetBindPhoneActivity extends XHBaseActivity{
	
	protected EditText mETPhone;
	/**
	 * Assigned only in the unbound branch of onEventRunEnd, the same branch that wires the submit
	 * button that reads it.
	 */
	protected EditText mETCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mETPhone = (EditText) findViewById(R.id.phone);
		// The field starts read-only and is unlocked only when the server reports no bound phone.
		mETPhone.setClickable(false);
		mETPhone.setEnabled(false);
		
		String phone = XHSharedPreferenceDefine.getStringValue(this, "set_bind_phone");
		if(TextUtils.isEmpty(phone)){
			// Only this code is listened for at first; the code and bind listeners are added once
			// the server reports no bound phone.
			addAndManageEventListener(XHEventCode.HTTP_CheckBindPhone);
			pushEvent(XHEventCode.HTTP_CheckBindPhone);
		}else{
			mETPhone.setText(phone);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_CheckBindPhone){
			if(event.isSuccess()){
				String phone = (String) event.getReturnParamAtIndex(0);
				mETPhone.setText(phone);
				// An empty server value is cached too, and onCreate's isEmpty check then asks the
				// server again on the next visit.
				XHSharedPreferenceDefine.setStringValue("set_bind_phone", phone);
				if(TextUtils.isEmpty(phone)){
					// no phone bound yet: let the user enter one and verify it
					findViewById(R.id.l1).setVisibility(View.VISIBLE);
					mETPhone.setHint(R.string.please_input_phone);
					mETPhone.setClickable(true);
					mETPhone.setEnabled(true);
					mETCode = (EditText) findViewById(R.id.code);
					
					findViewById(R.id.getcode).setOnClickListener(this);
					findViewById(R.id.submit).setOnClickListener(this);
					addAndManageEventListener(XHEventCode.HTTP_SendPhoneVerifyCode);
					addAndManageEventListener(XHEventCode.HTTP_BindPhone);
				}
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_SendPhoneVerifyCode){
			if(event.isSuccess()){
				mToastManager.show(R.string.verification_code_send_success);
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_BindPhone){
			if(event.isSuccess()){
				mToastManager.show(R.string.bind_success);
				// Caches the number as typed in the field, since the bind event's return value is
				// not read.
				XHSharedPreferenceDefine.setStringValue("set_bind_phone", 
						mETPhone.getText().toString());
				findViewById(R.id.l1).setVisibility(View.GONE);
				mETPhone.setClickable(false);
				mETPhone.setEnabled(false);
			}
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.bind_phone;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.getcode){
			String phone = mETPhone.getText().toString();
			// Get-code checks run in order: empty, then XHUtils.isPhoneNumber, and only then the
			// request is pushed.
			if(TextUtils.isEmpty(phone)){
				mToastManager.show(R.string.please_input_phone);
			}else if(!XHUtils.isPhoneNumber(phone)){
				mToastManager.show(R.string.toast_phone_error);
			}else{
				pushEvent(XHEventCode.HTTP_SendPhoneVerifyCode,phone);
			}
		}else if(id == R.id.submit){
			String phone = mETPhone.getText().toString();
			String code = mETCode.getText().toString();
			// Submit requires both fields to be non-empty and sends them as typed.
			if(TextUtils.isEmpty(phone)){
				mToastManager.show(R.string.please_input_phone);
			}else if(TextUtils.isEmpty(code)){
				mToastManager.show(R.string.please_input_verification_code);
			}else{
				pushEvent(XHEventCode.HTTP_BindPhone,phone,code);
			}
		}
	}
}
