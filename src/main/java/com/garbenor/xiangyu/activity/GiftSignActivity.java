/*
 * Collects a name, address and phone to claim a physical gift. Shows the gift's picture, name and
 * score from the launching intent. The title-bar save button validates the input and pushes
 * HTTP_SignGift with the gift id and the "type" and "lid" extras. SignRunner posts them and fails
 * the event if the score is not enough. On success this screen toasts and finishes, and other
 * listeners of the same event refresh.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.Gift;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class GiftSignActivity extends XHBaseActivity{

	@ViewInject(id = R.id.ivPic)
	ImageView mImageViewPic;
	@ViewInject(id = R.id.tvName)
	TextView mTextViewName;
	@ViewInject(id = R.id.tvScore)
	TextView mTextViewScore;
	
	@ViewInject(id = R.id.etName)
	EditText mEditTextUserName;
	@ViewInject(id = R.id.etAddress)
	EditText mEditTextAddress;
	@ViewInject(id = R.id.etPhone)
	EditText mEditTextPhone;
	
	private Gift mGift;
	private String mType;
	private String mLid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The "gift" extra must be present, because mGift is used right below without a check.
		mGift = (Gift)getIntent().getSerializableExtra("gift");
		mType = getIntent().getStringExtra("type");
		mLid = getIntent().getStringExtra("lid");
		
		addTextButtonInTitleRight(R.string.save);
		// Injection must run before the @ViewInject fields are read below; until then they are
		// null.
		FinalActivity.initInjectedView(this);
		
		XApplication.setBitmapEx(mImageViewPic, mGift.getPic(), 0);
		mTextViewName.setText(mGift.getName() + "(" + getString(R.string.physical) + ")");
		mTextViewScore.setText(getString(R.string.consume_score_with_colon) + mGift.getScore());
		
		// Registering here means HTTP_SignGift can only run while this activity's event manager
		// exists.
		mEventManager.registerEventRunner(XHEventCode.HTTP_SignGift, new SignRunner());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.gift_sign_info;
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		String userName = mEditTextUserName.getText().toString();
		String address = mEditTextAddress.getText().toString();
		String phone = mEditTextPhone.getText().toString();
		// Every field must be non-empty. Any empty one shows a toast and nothing is sent.
		if(TextUtils.isEmpty(userName) ||
				TextUtils.isEmpty(address) ||
				TextUtils.isEmpty(phone)){
			mToastManager.show(R.string.toast_please_fill_full);
		}else{
			// If the phone check fails, nothing is pushed from here.
			if(XHUtils.checkPhoneNumber(phone)){
				// The order must match SignRunner's indices 0 to 5: gift id, type, lid, name,
				// address, phone.
				pushEvent(XHEventCode.HTTP_SignGift, mGift.getId(),mType,mLid,
						userName,address,phone);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		
		int code = evt.getEventCode();
		if(code == XHEventCode.HTTP_SignGift){
			if(evt.isSuccess()){
				mToastManager.show(R.string.toast_exchange_success);
				finish();
			}
		}
	}
	
	private static class SignRunner extends HttpRunner{

		@Override
		public void onEventRun(Event evt) throws Exception {
			String gid = (String)evt.getParamAtIndex(0);
			// type is read with toString instead of a cast, so any non-null parameter object is
			// accepted.
			String type = evt.getParamAtIndex(1).toString();
			String lid = (String)evt.getParamAtIndex(2);
			String userName = (String)evt.getParamAtIndex(3);
			String address = (String)evt.getParamAtIndex(4);
			String phone = (String)evt.getParamAtIndex(5);
			
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("gid", gid);
			mapValues.put("type", type);
			mapValues.put("lid", lid);
			mapValues.put("name", userName);
			mapValues.put("address", address);
			mapValues.put("phone", phone);
			JSONObject jo = doPost("http://admin.giftshop.example/api/api.php?m=Shop&a=address", mapValues);
			// org.json's getString throws if "score_ok" is missing, which also leaves the event
			// unsuccessful.
			String score = jo.getString("score_ok");
			// "0" means the user's score is not enough for the gift
			if("0".equals(score)){
				// Throwing skips setSuccess, so the event ends unsuccessful and carries the
				// message resource in the exception.
				throw new StringIdException(R.string.toast_gold_not_enough);
			}
			
			evt.setSuccess(true);
		}
		
	}
	
}
