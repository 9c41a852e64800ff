/*
 * Asks for a phone number, checks it with XHUtils.isPhoneNumber and requests a code through
 * HTTP_GetPhoneCode. On success it opens EmailRegisterActivity with true and the number that was
 * sent; on failure it shows an error toast.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;

public class PhoneRegisterActivity extends XHBaseActivity{

	
	private EditText mEditTextPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditTextPhone = (EditText) findViewById(R.id.etPhone);
		findViewById(R.id.btnSend).setOnClickListener(this);
	}
	
	public static void launch(Activity activity){
		Intent intent = new Intent(activity, PhoneRegisterActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnSend){
			String phone = mEditTextPhone.getText().toString();
			// Empty input is rejected before the format check. Either failure only shows a toast
			// and sends no request.
			if(TextUtils.isEmpty(phone) || !XHUtils.isPhoneNumber(phone)){
				mToastManager.show(R.string.toast_phone_error);
			}else{
				pushEvent(XHEventCode.HTTP_GetPhoneCode, phone);
			}
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mTitleTextStringId = R.string.cphone_register;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_GetPhoneCode){
			if(event.isSuccess()){
				EmailRegisterActivity.launch(
						this, 
						true, 
						(String) event.getParamAtIndex(0));
			}else{
				mToastManager.show(R.string.cphone_getcode_error);
			}
		}
	}
}
