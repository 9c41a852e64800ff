/*
 * Lists merchant entries from Http_GetSubmitedList in a list that supports pull-down refresh and
 * bottom loading. The runner for that event code is registered in onCreate after the base setup. A
 * refresh asks for cursor "0" and replaces the adapter's rows. Reaching the bottom asks from the
 * inherited mHttpPageParam's last cursor and appends the returned rows.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.SubmitedAdapter;
import com.garbenor.xiangyu.httprunner.GetSubmitedListRunner;
import com.garbenor.xiangyu.model.MerchantHead;

import java.util.ArrayList;

public class SubmitedActivity extends BottomLoadActivity {
	private SubmitedAdapter mSubmitedAdapter;
	
	/**
	 * Holds the same list as the inherited mListView, assigned in initListView.
	 */
	private ScrollBottomLoadListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(XHEventCode.Http_GetSubmitedList, new GetSubmitedListRunner());
		
		initListView();
	}
	
	private void initListView() {
		mListView = super.mListView;
		
		mListView.setDivider(null);
		// The load footer starts hidden.
		mListView.hideBottomView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
		mSubmitedAdapter = new SubmitedAdapter();
		mListView.setAdapter(mSubmitedAdapter);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		// No title bar, and the layout is merchant_list.
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.merchant_list;
	}
	
	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.getEventCode() == XHEventCode.Http_GetSubmitedList&&event.isSuccess()){
			@SuppressWarnings("unchecked")
			ArrayList<MerchantHead> data = (ArrayList<MerchantHead>) event.getReturnParamAtIndex(0);
			mSubmitedAdapter.replaceAll(data);
		}
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.getEventCode() == XHEventCode.Http_GetSubmitedList&&event.isSuccess()){
			@SuppressWarnings("unchecked")
			ArrayList<MerchantHead> data = (ArrayList<MerchantHead>) event.getReturnParamAtIndex(0);
			mSubmitedAdapter.addAll(data);
		}
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// The next page starts from the last cursor of the inherited page param.
		pushEventLoad(XHEventCode.Http_GetSubmitedList, mHttpPageParam.getLast());
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		pushEventRefresh(XHEventCode.Http_GetSubmitedList, "0");
	}
	
	@Override
	public void onClick(View v) {

	}

}
