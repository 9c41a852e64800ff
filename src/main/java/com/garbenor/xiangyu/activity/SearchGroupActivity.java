/*
 * Group search form with a number field and a name field. The title's search button pushes
 * HTTP_SearchGroup with 0, the number and the name. The screen finishes when that event succeeds.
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

public class SearchGroupActivity extends XHBaseActivity{

	private EditText mEditTextNum;
	private EditText mEditTextName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.search);
		
		mEditTextNum = (EditText) findViewById(R.id.etNum);
		mEditTextName = (EditText) findViewById(R.id.etName);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.groupsquare_group_search;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_SearchGroup){
			if(event.isSuccess()){
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String number = mEditTextNum.getText().toString();
		String name = mEditTextName.getText().toString();
		// One non-empty field is enough. If both are empty, nothing is pushed and no message
		// appears. The fields are not trimmed, so a field holding only spaces counts as filled.
		if(!TextUtils.isEmpty(number) || !TextUtils.isEmpty(name)){
			pushEvent(XHEventCode.HTTP_SearchGroup,0,number,name);
		}
	}
}
