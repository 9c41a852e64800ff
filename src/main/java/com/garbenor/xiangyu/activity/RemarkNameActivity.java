/*
 * Lets the user set a remark name for the contact whose id arrives in the "id" extra. The edit box
 * starts with VCardProvider's cached name for that id and is limited by a CharCountInputFilter
 * with limit 32. An HTTP_GetOriginalUserName event fills tvName, and the save button pushes
 * HTTP_ChangeRemarkName, closing the screen only when that event succeeds.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.CharCountInputFilter;
import com.garbenor.core.Event;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class RemarkNameActivity extends XHBaseActivity{
	
	/**
	 * Contact id from the intent, sent with every event this screen pushes.
	 */
	private String mId;
	private EditText mEditText;
	private TextView mTextViewName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(mId)){
			finish();
			// Returning right after finish skips all view and event setup when the id is null or
			// empty.
			return;
		}
		addTextButtonInTitleRight(R.string.save);
		
		mTextViewName = (TextView) findViewById(R.id.tvName);
		
		mEditText = (EditText) findViewById(R.id.et);
		mEditText.setText(VCardProvider.getInstance().getCacheName(mId));
		SystemUtils.addEditTextInputFilter(mEditText, new CharCountInputFilter(mEditText, 32));
		
		// When this succeeds, onEventRunEnd puts returned param 0 into mTextViewName, which also
		// serves as the fallback text on save.
		pushEvent(XHEventCode.HTTP_GetOriginalUserName, mId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.remark_name;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_GetOriginalUserName){
			if(event.isSuccess()){
				mTextViewName.setText((String) event.getReturnParamAtIndex(0));
			}
		}else if(code == XHEventCode.HTTP_ChangeRemarkName){
			if(event.isSuccess()){
				finish();
			}
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		String name = mEditText.getText().toString();
		
		// a blank remark falls back to the user's original name
		if(TextUtils.isEmpty(name) || name.trim().isEmpty()){
			// Sends whatever tvName shows at that moment, so it depends on the original-name
			// request having completed.
			pushEvent(XHEventCode.HTTP_ChangeRemarkName,mId,mTextViewName.getText().toString());
		}else{
			// Trimmed before sending, so "  Bob " is sent as "Bob".
			pushEvent(XHEventCode.HTTP_ChangeRemarkName,mId,name.trim());
		}
	}
}
