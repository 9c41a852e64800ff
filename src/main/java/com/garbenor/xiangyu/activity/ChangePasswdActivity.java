/*
 * Changes the signed-in user's password. onTitleRightButtonClicked checks the three fields locally
 * and, if they pass, pushes HTTP_ChangePasswd with the current and new password. CommonHttpRunner
 * posts both through Encrypter.encryptByMD5 and reads the status code from the reply.
 * onEventRunEnd shows a success toast and closes the screen only when the event has been marked
 * successful.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.utils.Encrypter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePasswdActivity extends XHBaseActivity {

	/**
	 * Static, so the runner holds no reference to the activity while the request runs.
	 */
	private static class CommonHttpRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			if(event.getEventCode() == XHEventCode.HTTP_ChangePasswd){
				String current_pwd = (String) event.getParamAtIndex(0);
				String new_pwd = (String) event.getParamAtIndex(1);
				HashMap<String, String> mapValues = new HashMap<String, String>();
				mapValues.put("old", Encrypter.encryptByMD5(current_pwd));
				mapValues.put("new", Encrypter.encryptByMD5(new_pwd));
				
				String url = "http://admin.service.example/api/api.php?m=Set&a=editpwd"; 
				JSONObject jobj = doPost(url, mapValues);
				// Status 1 is success and status 2 raises current_pwd_error. Any other status
				// leaves the event unsuccessful and throws nothing.
				int code = jobj.getInt("status");
				if(code == 1){
					event.setSuccess(true);
				}else if(code == 2){
					throw new StringIdException(R.string.current_pwd_error);
				}
			}
			
		}
		
	}
	
	protected EditText mETCurrent,mETNew,mETRepeat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addTextButtonInTitleRight(R.string.ok);
		
		mETCurrent = (EditText)findViewById(R.id.current_pwd);
		mETNew = (EditText)findViewById(R.id.new_pwd);
		mETRepeat = (EditText)findViewById(R.id.new_pwd2);
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_ChangePasswd, new CommonHttpRunner());
		addAndManageEventListener(XHEventCode.HTTP_ChangePasswd);
		
		registerEditTextForClickOutSideHideIMM(mETCurrent);
		registerEditTextForClickOutSideHideIMM(mETNew);
		registerEditTextForClickOutSideHideIMM(mETRepeat);
		
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mTitleTextStringId = R.string.change_pwd;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if(event.getEventCode() == XHEventCode.HTTP_ChangePasswd){
			if(event.isSuccess()){
				mToastManager.show(R.string.change_pwd_success);
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * The checks run in a fixed order and each stops at the first problem. The current password is
	 * only checked for being empty, not for length.
	 */
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String oldpwd = mETCurrent.getText().toString();
		String newpwd = mETNew.getText().toString();
		String newpwd2 = mETRepeat.getText().toString();
		
		if(TextUtils.isEmpty(oldpwd)){
			mToastManager.show(R.string.please_input_current_pwd);
			return;
		}
		
		if(TextUtils.isEmpty(newpwd)){
			mToastManager.show(R.string.please_input_new_pwd);
			return;
		}
		

		// The new password must be 6 to 12 characters, inclusive at both ends.
		if((newpwd.length() <6) || newpwd.length()> 12){
			mToastManager.show(R.string.toast_pwd_length_error);
			return;
		}
		
		if(!newpwd.equals(newpwd2)){
			mToastManager.show(R.string.two_pwd_not_match);
			return;
		}
		
		// The argument order must match the runner: index 0 is the current password and index 1 is
		// the new one.
		pushEvent(XHEventCode.HTTP_ChangePasswd, oldpwd,newpwd);
	}


}
