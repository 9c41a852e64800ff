/*
 * Base screen for editing a single text value. It fills an EditText from the "def" intent extra,
 * limits input to getMaxLength() characters (140 unless a subclass overrides it), shows a
 * character counter, and enables the OK view only while there is text. The delete view closes the
 * screen. The OK view calls onOKButtonClicked, which does nothing here and is meant for subclasses
 * to override.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.xiangyu.EditTextNumPromptHelper;
import com.garbenor.xiangyu.R;

public class CommonEditActivity extends XHBaseActivity implements TextWatcher{

	protected EditText mEditText;
	protected View mViewOK;
	protected TextView mTextViewTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewOK = findViewById(R.id.ivOK);
		findViewById(R.id.ivDel).setOnClickListener(this);
		mViewOK.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.et);
		
		final int max = getMaxLength();
		new EditTextNumPromptHelper(mEditText, (TextView) findViewById(R.id.tvNum), max);
		// The watcher is added before the default text is set, so setting that text already runs
		// onTextChanged and sets the OK view's initial enabled state.
		mEditText.addTextChangedListener(this);
		mEditText.setText(getIntent().getStringExtra("def"));
		// The filter is installed after the default text, so it does not cut a longer default; it
		// only limits later input to max characters.
		mEditText.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
		
		mTextViewTitle = (TextView) findViewById(R.id.tvTitle);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	protected int getMaxLength(){
		return 140;
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_commonedit;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ivDel:
			finish();
			break;
		case R.id.ivOK:
			onOKButtonClicked();
			break;
		default:
			break;
		}
	}
	
	protected void onOKButtonClicked(){}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The untrimmed length is used, so text made only of spaces still enables OK.
		if(s.length()>0){
			mViewOK.setEnabled(true);
		}else{
			mViewOK.setEnabled(false);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
