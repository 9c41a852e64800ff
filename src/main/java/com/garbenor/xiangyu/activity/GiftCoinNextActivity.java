/*
 * Second step of giving coins. It takes the recipient uid and the coin amount from the launching
 * intent's extras, collects a phone number and an SMS verification code, and posts the gift.
 * onCreate registers runners for the gift and verification-code events. If no bound phone is
 * cached in shared preferences, it also pushes a bound-phone check. onClick validates the input
 * and pushes events whose values are ordered parameters, CommonHttpRunner reads them back by
 * index, and onEventRunEnd applies the outcome. A progress dialog is shown before each gift or
 * code request and dismissed when that event ends.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.httprunner.GetVerificationCodeRunner;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import java.util.HashMap;

import org.json.JSONObject;

public class GiftCoinNextActivity extends XHBaseActivity{
	
	/**
	 * Recipient uid and coin amount come from the extras "uid" and "coin" and are forwarded
	 * unchanged as the first two gift-event parameters.
	 */
	protected String mUid;
	protected int mCoin;
	
	protected TextView mTVSubmit;
	protected TextView mTVGetCode;
	
	protected EditText mETPhone;
	protected EditText mETCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getExtras returns null when the intent carries no extras, so this activity must be
		// started with both keys set.
		Bundle bundle = getIntent().getExtras();
		mUid = bundle.getString("uid");
		mCoin = bundle.getInt("coin");
		
		mTVSubmit = (TextView)findViewById(R.id.submit);
		mTVGetCode = (TextView)findViewById(R.id.getcode);
		mETPhone = (EditText)findViewById(R.id.phone);
		mETCode = (EditText)findViewById(R.id.code);
		
		mTVSubmit.setOnClickListener(this);
		mTVGetCode.setOnClickListener(this);
		mETPhone.setOnClickListener(this);
		mETCode.setOnClickListener(this);
		
		// The gift event is executed by CommonHttpRunner, whose onEventRun ignores every other
		// event code.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GiftCoin, new CommonHttpRunner());
		addAndManageEventListener(XHEventCode.HTTP_GiftCoin);
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetVerificationCode, new GetVerificationCodeRunner());
		addAndManageEventListener(XHEventCode.HTTP_GetVerificationCode);
		
		
		// A cached bound phone locks the phone field to that number. An empty value defers to the
		// server check, whose result is applied in onEventRunEnd.
		String phone = XHSharedPreferenceDefine.getStringValue(this, "set_bind_phone");
		
		if(TextUtils.isEmpty(phone)){
			addAndManageEventListener(XHEventCode.HTTP_CheckBindPhone);
			pushEvent(XHEventCode.HTTP_CheckBindPhone);
		}else{
			mETPhone.setClickable(false);
			mETPhone.setEnabled(false);
			mETPhone.setText(phone);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// The dialog is dismissed before the success check, so it also closes on failure. A
		// successful gift finishes the activity.
		if(event.getEventCode() == XHEventCode.HTTP_GiftCoin){
			dismissXProgressDialog();
			if(event.isSuccess()){
				mToastManager.show(R.string.gift_success);
				GiftCoinNextActivity.this.finish();
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_GetVerificationCode){
			dismissXProgressDialog();
			if(event.isSuccess()){
				mToastManager.show(R.string.verification_code_send_success);
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_CheckBindPhone){
			if(event.isSuccess()){
				String phone = event.getReturnParamAtIndex(0);
				if(!TextUtils.isEmpty(phone)){
					//已绑定
					mETPhone.setClickable(false);
					mETPhone.setEnabled(false);
					mETPhone.setText(phone);
				}
			}
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.giftcoin;
	}
	
	@Override
	public void onClick(View v) {
		// Both fields only need to be non-empty here. The format is checked only in the get-code
		// branch, through XHUtils.isPhoneNumber.
		if(mTVSubmit == v){
			String phone = mETPhone.getText().toString();
			String verification_code = mETCode.getText().toString();
			if(phone == null || phone.isEmpty()){
				mToastManager.show(R.string.please_input_phone);
				return;
			}

			if(verification_code == null || verification_code.isEmpty()){
				mToastManager.show(R.string.please_input_verification_code);
				return;
			}

			showXProgressDialog();
			// The parameter order uid, coin, phone, code must match the indices read in
			// CommonHttpRunner. mCoin is autoboxed to Integer, which the runner casts back.
			pushEvent(XHEventCode.HTTP_GiftCoin, mUid, mCoin, phone, verification_code);
		}else if(mTVGetCode == v){
			String phone = mETPhone.getText().toString();
			if(phone == null || phone.isEmpty()){
				mToastManager.show(R.string.please_input_phone);
				return;
			}
			if(!XHUtils.isPhoneNumber(phone)){
				mToastManager.show(R.string.toast_phone_error);
				return;
			}
			
			showXProgressDialog();
			pushEvent(XHEventCode.HTTP_GetVerificationCode, phone);
		}
	}
	
	private class CommonHttpRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			if(event.getEventCode() == XHEventCode.HTTP_GiftCoin){
				// These casts depend on the order pushed in onClick; a mismatched order throws
				// ClassCastException.
				String uid = (String)event.getParamAtIndex(0);
				int coin = (Integer)event.getParamAtIndex(1);
				String phone = (String)event.getParamAtIndex(2);
				String code = (String)event.getParamAtIndex(3);
				
				HashMap<String, String> mapValues = new HashMap<String, String>();
				mapValues.put("uid", uid);
				mapValues.put("money", Integer.toString(coin));
				mapValues.put("phone", phone);
				mapValues.put("code", code);
				
				JSONObject jo = doPost("http://admin.giftshop.example/api/api.php?m=Money&a=handselmoney", mapValues);
				// Status 1 marks success, and statuses 2 to 7 each throw a StringIdException
				// carrying a message resource. Any other status returns without setting success,
				// so onEventRunEnd only dismisses the dialog.
				int ret = jo.getInt("status");
				if(ret == 1){
					event.setSuccess(true);
				}else if (ret == 2) {
					throw new StringIdException(R.string.toast_gold_not_enough);
				}else if(ret == 3){
					throw new StringIdException(R.string.toast_not_all_vip);
				}else if(ret == 4){
					throw new StringIdException(R.string.toast_not_friend);
				}else if(ret == 5){
					throw new StringIdException(R.string.toast_error_verification_code);
				}else if(ret == 6){
					throw new StringIdException(R.string.toast_gift_coin_error_6);
				}else if(ret == 7){
					throw new StringIdException(R.string.toast_gift_coin_error_7);
				}
			}
		}
		
	}
}
