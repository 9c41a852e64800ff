/*
 * Shows the approved-state panel on each merchant row and writes the item's score into its reward
 * text.
 */
package com.garbenor.xiangyu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.xiangyu.R;

public class CheckPassedAdapter extends BaseMerchantInfoAdapter {

	private TextView mTextViewReward;
	
	@Override
	protected void onViewCreated(int position, View convertView, ViewGroup parent) {
		mCheckPassedView.setVisibility(View.VISIBLE);
		mTextViewReward=(TextView)mCheckPassedView.findViewById(R.id.reward_text);
		mTextViewReward.setText(mCurrentItem.getScore());
	}

}
