/*
 * Edits the personal signature on the shared editing screen of CommonEditActivity. The OK button
 * trims the text and sends it as HTTP_SetSign, and the screen closes only when that event
 * succeeds.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class PersonalSignActivity extends CommonEditActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextViewTitle.setText(R.string.personal_sign);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public static void launch(Activity activity,String def){
		Intent intent = new Intent(activity, PersonalSignActivity.class);
		intent.putExtra("def", def);
		activity.startActivity(intent);
	}

	@Override
	protected int getMaxLength() {
		// Maximum signature length handed to the base class.
		return 15;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ivOK){
			String sign = mEditText.getText().toString().trim();
			pushEvent(XHEventCode.HTTP_SetSign, sign);
		}else{
			super.onClick(v);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// A failed request leaves the screen open with the text still in place.
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_SetSign && event.isSuccess()){
			finish();
		}
	}

	/**
	 * An empty override, so text changes trigger nothing on this screen.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
