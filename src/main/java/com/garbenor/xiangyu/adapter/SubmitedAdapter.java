/*
 * Shows the submitted-state panel of a merchant info row, with one of two labels chosen from the
 * current item's status. Status "1" shows the checking label, and any other value shows the
 * not-pass label. It uses mSubmitedView and mCurrentItem from BaseMerchantInfoAdapter.
 */
package com.garbenor.xiangyu.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.xiangyu.R;

public class SubmitedAdapter extends BaseMerchantInfoAdapter {

	private View mTextViewChecking;
	private View mTextViewNotPass;
	
	@Override
	protected void onViewCreated(int position, View convertView, ViewGroup parent) {
		mSubmitedView.setVisibility(View.VISIBLE);
		mTextViewChecking = mSubmitedView.findViewById(R.id.checking);
		mTextViewNotPass = mSubmitedView.findViewById(R.id.not_pass);
		if(mCurrentItem.getStatus().equals("1")){
			mTextViewChecking.setVisibility(View.VISIBLE);
			mTextViewNotPass.setVisibility(View.GONE);
		}else{
			mTextViewChecking.setVisibility(View.GONE);
			mTextViewNotPass.setVisibility(View.VISIBLE);
		}
	}

	public void updataUI(View vg, int i) {}
}
