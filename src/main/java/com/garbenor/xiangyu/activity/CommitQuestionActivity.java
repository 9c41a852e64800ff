/*
 * Lets the user submit a feedback question made of free text, a type picked from three radio
 * buttons, and the device model, OS release and app version, which are also shown on screen.
 * Tapping the title's submit button checks the input and pushes an HTTP_CommitQuestion event. The
 * private runner registered in onCreate posts those five values as form fields. onEventRunEnd then
 * shows a toast and closes on success. onClick keeps the three buttons mutually exclusive by hand
 * and records which type was picked.
 */
package com.garbenor.xiangyu.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import java.util.HashMap;

import org.json.JSONObject;

public class CommitQuestionActivity extends XHBaseActivity{

	protected EditText mET;
	protected RadioButton mRB1,mRB2,mRB3;
	
	/**
	 * 问题类型(1-3，未选择时为-1)
	 */
	private int mQuestionType = -1;
	
	private String mDeviceName;
	private String mSystemVersion;
	private String mAppVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		addTextButtonInTitleRight(R.string.submit);
		
		//设备型号
		mDeviceName = android.os.Build.MODEL;
		//系统版本号
		mSystemVersion = Build.VERSION.RELEASE;
		mAppVersion = SystemUtils.getVersionName(this);
		
		TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
		tvInfo.setText(getResources().getString(R.string.question_commit_title,mDeviceName,mSystemVersion,mAppVersion));
		
		mET = (EditText) findViewById(R.id.et);
		
		mRB1 = (RadioButton) findViewById(R.id.radioButton1);
		mRB2 = (RadioButton) findViewById(R.id.radioButton2);
		mRB3 = (RadioButton) findViewById(R.id.radioButton3);
		
		mRB1.setOnClickListener(this);
		mRB2.setOnClickListener(this);
		mRB3.setOnClickListener(this);
		
		// Registers the runner for this event code and subscribes this activity, so the submit
		// pushed later is executed and its outcome reaches onEventRunEnd.
		mEventManager.registerEventRunner(XHEventCode.HTTP_CommitQuestion, new CommonHttpRunner());
		addAndManageEventListener(XHEventCode.HTTP_CommitQuestion);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.submit_question;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		// The text is not trimmed, so input made only of spaces counts as non-empty and passes
		// this check.
		String text = mET.getText().toString();
		if(TextUtils.isEmpty(text)){
			mToastManager.show(R.string.please_input_question);
		}else if(mQuestionType < 1){
			mToastManager.show(R.string.please_select_question);
		}else{
			// Null values are replaced with empty strings so that every posted field carries a
			// string.
			if(mDeviceName == null)
				mDeviceName = "";
			if(mSystemVersion == null)
				mSystemVersion = "";
			if(mAppVersion == null)
				mAppVersion = "";
			// The parameter order is type, text, device, system, version, and it must match the
			// indices the runner reads.
			pushEvent(XHEventCode.HTTP_CommitQuestion,Integer.toString(mQuestionType),text,mDeviceName,mSystemVersion,mAppVersion);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		
		super.onEventRunEnd(event);
		
		if(event.getEventCode() == XHEventCode.HTTP_CommitQuestion){
			if(event.isSuccess()){
				mToastManager.show(R.string.submit_success);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tapped button is checked, the other two are cleared, and its number (1 to 3) is
		// stored as the question type.
		if(v == mRB1){
			mRB1.setChecked(true);
			mRB2.setChecked(false);
			mRB3.setChecked(false);
			mQuestionType = 1;
		}else if(v == mRB2){
			mRB2.setChecked(true);
			mRB1.setChecked(false);
			mRB3.setChecked(false);
			mQuestionType = 2;
		}else if(v == mRB3){
			mRB3.setChecked(true);
			mRB2.setChecked(false);
			mRB1.setChecked(false);
			mQuestionType = 3;
		}
	}
	
	private class CommonHttpRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			if(event.getEventCode() == XHEventCode.HTTP_CommitQuestion){
				String ftype = (String) event.getParamAtIndex(0);
				String ftext = (String) event.getParamAtIndex(1);
				String fdevice = (String) event.getParamAtIndex(2);
				String fsystem = (String) event.getParamAtIndex(3);
				String fversion = (String) event.getParamAtIndex(4);
				HashMap<String,String> mapValues = new HashMap<String,String>();
				mapValues.put("ftype",ftype);
				mapValues.put("ftext",ftext);
				mapValues.put("fdevice",fdevice);
				mapValues.put("fsystem",fsystem);
				mapValues.put("fversion",fversion);
				JSONObject jo = doPost("http://admin.app.example/api/api.php?m=Set&a=sentquestion",mapValues);
				// Success only needs a non-null JSON reply; its contents are not inspected. On
				// null the event stays unsuccessful, so the screen stays open with no toast.
				if(jo != null){
					event.setSuccess(true);
				}
			}
		}
		
	}
}
