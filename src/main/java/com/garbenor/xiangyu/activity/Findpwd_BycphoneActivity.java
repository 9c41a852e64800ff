/*
 * Resets a password by phone in two steps on one screen, both driven by the title's right button.
 * Step one validates a phone number and pushes HTTP_GetVerificationCode. Only when that event
 * succeeds are the step-two fields shown and setp advanced. Step two validates the code and a
 * repeated password of 6 to 12 characters, then pushes HTTP_GetPwdCode with the number kept from
 * step one. The field setp is shared by the button handler, the event callback and onBackPressed,
 * and it selects which of these branches runs.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;

public class Findpwd_BycphoneActivity extends XHBaseActivity {
	LinearLayout linearLayout_one;
	LinearLayout linearLayout_two;
	EditText cellphone;
	EditText inputcode;
	EditText codeone;
	EditText codetwo;
	InputMethodManager mInputMethodManager;
	String cellPhoneNumber = "";
	String contentString = "YYCZMM";
	String sendToNumber = "106900000000";
	TextView titleRighTextView;
	/**
	 * Holds 1 or 2. It is raised only by a successful HTTP_GetVerificationCode and lowered only by
	 * back at step two.
	 */
	private int setp = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRighTextView = (TextView) addTextButtonInTitleRight(R.string.next_step);
		linearLayout_one =(LinearLayout) findViewById(R.id.step_one);
		linearLayout_two =(LinearLayout) findViewById(R.id.step_two);
		// Each field is looked up inside its own step container rather than the whole window.
		cellphone = (EditText) linearLayout_one.findViewById(R.id.inputcphone);
		inputcode = (EditText) linearLayout_two.findViewById(R.id.inputcode);
		codeone = (EditText) linearLayout_two.findViewById(R.id.codeone);
		codetwo = (EditText) linearLayout_two.findViewById(R.id.codetwo);
		
		// The three step-two fields get click listeners so that onClick can restore touch focus
		// after a step-two submit turns it off.
		inputcode.setOnClickListener(this);
		codeone.setOnClickListener(this);
		codetwo.setOnClickListener(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.email_resetpwd;
	}
	public static void launch(Activity activity) {
		Intent it = new Intent(activity,Findpwd_BycphoneActivity.class);
		activity.startActivity(it);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(setp==1){
			// Kept in a field because step two sends the same number again together with the code
			// and password.
			cellPhoneNumber = cellphone.getText().toString().trim();
			if (!TextUtils.isEmpty(cellPhoneNumber)) {
				if(!XHUtils.isPhoneNumber(cellPhoneNumber)){
					mToastManager.show(R.string.toast_phone_error);

				}
				else{
					pushEvent(XHEventCode.HTTP_GetVerificationCode, cellPhoneNumber);
				}
			} else {
				mToastManager.show(R.string.cphone_please_fill_full);
			}
		}else if(setp==2){
			// These values are not trimmed, unlike the phone number, so spaces count toward the
			// password length.
			String code = inputcode.getText().toString();
			String pwd1 = codeone.getText().toString();
			String pwd2 = codetwo.getText().toString();
			// Turns off focus and hides the keyboard before validating, so the keyboard closes
			// whether or not validation passes.
			inputcode.setFocusableInTouchMode(false);
			inputcode.clearFocus();
			if(mInputMethodManager.isActive()){
				mInputMethodManager.hideSoftInputFromWindow(inputcode.getWindowToken(),0);
			}
			// The checks run in this order: code present, both passwords present, passwords equal,
			// then length 6 to 12 inclusive. For example, "abc12" (5 characters) gives the length
			// toast, while "abc123" is sent.
			if(!code.isEmpty()){
				if(!pwd1.isEmpty()&&!pwd2.isEmpty()){
					if(pwd1.equals(pwd2)){
						if(pwd1.length()>=6&&pwd1.length()<=12){ 
					    pushEvent(XHEventCode.HTTP_GetPwdCode, cellPhoneNumber,code,pwd1);
						}else{
							mToastManager.show(R.string.toast_pwd_length_error);
						}	
					}else{
						mToastManager.show(R.string.two_pwd_not_match);
					}

						
				}else{
					mToastManager.show(R.string.toast_infornocomplete);
				}
			}else{
				mToastManager.show(R.string.cphone_register_input_code);
			}
		}
		
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_GetPwdCode) {
			if(event.isSuccess()){
			  // Return value 1 finishes the screen, 2 and 3 show their toasts, and any other value
			  // shows nothing.
			  int result = (Integer) event.getReturnParamAtIndex(0);
			  if(result == 1){
				  mToastManager.show(R.string.toast_changepwdsuccess);
				  finish();
			  }else if(result==2){
				  mToastManager.show(R.string.cphone_code_error);
			  }else if(result==3){
				  mToastManager.show(R.string.cphone_nobind);
			  }
			}else{
				mToastManager.show(R.string.toast_changepwdfaile);
			}
		}else if (event.getEventCode() == XHEventCode.HTTP_GetVerificationCode) {
			if(event.isSuccess()){
				  // On failure the screen stays on step one, so the user can retry with the same
				  // number.
				  linearLayout_one.setVisibility(View.GONE);
				  linearLayout_two.setVisibility(View.VISIBLE);
				  setp++;
				}else{
					mToastManager.show(R.string.get_verification_code_faile);
				}
		}
		
	}
	@Override
	public void onBackPressed() {
		// At step two, back returns to step one instead of leaving. It clears the code and both
		// passwords but keeps the typed phone number.
		if(setp==1){
			finish();
		}else{
			linearLayout_one.setVisibility(View.VISIBLE);
			linearLayout_two.setVisibility(View.GONE);
			inputcode.setText("");
			codeone.setText("");
			codetwo.setText("");
			setp--;
		}
	}
	@Override
	public void onClick(View v) {
		// Compares by identity against the three step-two fields, so other clicks do nothing.
		if((codetwo == v)||(codeone == v)||(inputcode == v)){
			((EditText)v).setFocusableInTouchMode(true);
			((EditText)v).requestFocus();
			mInputMethodManager.showSoftInput(v,0);
		}
	}
	
}
