/*
 * Lets the user type a short message and save it from the title bar's save button, which hands the
 * text to the DB_SaveCommonUseMsg event and closes the screen.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHUtils;

public class AddCommonUseMsgActivity extends XHBaseActivity{
	
	private EditText mEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.save);
		mEditText = (EditText)findViewById(R.id.et);
		// The keyboard opens right away for the single input field.
		XHUtils.showInputMethod(this, mEditText);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.commonuse;
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String msg = mEditText.getText().toString();
		// Empty text saves nothing and leaves the screen open.
		if(!TextUtils.isEmpty(msg)){
			mEventManager.runEvent(EventCode.DB_SaveCommonUseMsg, msg);
			finish();
		}
	}
}
