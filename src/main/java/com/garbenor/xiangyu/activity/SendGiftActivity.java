/*
 * List of gifts the user has sent, built on SimpleBottomLoadActivity. A pull-down refresh pushes
 * HTTP_GetSendGift through pushEventRefresh. Reaching the bottom pushes the same code through
 * pushEventLoad with getLoadCount(). Rows are drawn by a DealGiftAdapter.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.DealGiftAdapter;
import com.garbenor.xiangyu.model.DealGift;

public class SendGiftActivity extends SimpleBottomLoadActivity<DealGift>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the general_line_4 drawable between rows; the next two lines turn dividers off next
		// to the header and footer.
		mListView.setDivider(getResources().getDrawable(R.drawable.general_line_4));
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		// Text the base class shows when the list has no rows.
		setNoResultTextId(R.string.no_send_gift);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.gift_send;
	}

	@Override
	public void onClick(View v) {}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Paging uses the base class's getLoadCount() value as the event argument.
		pushEventLoad(XHEventCode.HTTP_GetSendGift, getLoadCount());
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		pushEventRefresh(XHEventCode.HTTP_GetSendGift);
	}

	@Override
	protected SetBaseAdapter<DealGift> onCreateAdapter() {
		DealGiftAdapter adapter = new DealGiftAdapter();
		// The flag is set to false for this list of sent gifts.
		adapter.setIsReceive(false);
		return adapter;
	}
}
