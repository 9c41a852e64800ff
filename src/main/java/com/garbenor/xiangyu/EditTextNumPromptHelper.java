/*
 * Keeps a TextView in step with an EditText's length by registering itself as the EditText's text
 * watcher. With no format id it shows a count such as 3/32. With a format string resource it shows
 * the characters left and hides the label once none remain.
 */
package com.garbenor.xiangyu;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextNumPromptHelper implements TextWatcher{

	private TextView mTextView;
	private int mMaxLength;
	private int mFormatTextId;
	
	public EditTextNumPromptHelper(EditText et, TextView tv,int maxLength){
		et.addTextChangedListener(this);
		mTextView = tv;
		mMaxLength = maxLength;
		mTextView.setText("0/" + mMaxLength);
	}
	
	public EditTextNumPromptHelper(EditText et, TextView tv,int leftLength,int formatTextId){
		et.addTextChangedListener(this);
		mTextView = tv;
		mMaxLength = leftLength;
		mFormatTextId = formatTextId;
		// The starting state comes from text already in the field, because no change event fires
		// for it.
		int left = leftLength - et.getText().length();
		if(left > 0){
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(mTextView.getContext().getString(mFormatTextId, left));
		}else{
			mTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// mFormatTextId stays 0 only after the first constructor, which selects the count display.
		// Example: limit 10 and 4 characters gives left 6, formatted into the resource string; at
		// 10 characters left is 0 and the label is hidden.
		if(mFormatTextId == 0){
			mTextView.setText(s.length() + "/" + mMaxLength);
		}else{
			int left = mMaxLength - s.length();
			if(left > 0){
				mTextView.setVisibility(View.VISIBLE);
				mTextView.setText(mTextView.getContext().getString(mFormatTextId, left));
			}else{
				mTextView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
