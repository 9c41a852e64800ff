/*
 * Lists MerchantHead entries from Http_GetPassedList with pull-to-refresh and bottom loading from
 * BottomLoadActivity. A refresh requests from cursor "0" and replaces the adapter contents. A
 * bottom load sends mHttpPageParam.getLast() and appends. Tapping a merchant row opens that
 * merchant's home page by sid.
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
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.CheckPassedAdapter;
import com.garbenor.xiangyu.httprunner.GetPassedListRunner;
import com.garbenor.xiangyu.model.MerchantHead;

import java.util.ArrayList;

public class PassedActivity extends BottomLoadActivity{
	
	private CheckPassedAdapter mPassedAdapter;
	private ScrollBottomLoadListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The runner is registered before initListView and before any refresh or load pushes this
		// event code.
		mEventManager.registerEventRunner(XHEventCode.Http_GetPassedList, new GetPassedListRunner());
		
		initListView();
	}
	
	private void initListView(){
		// Reuses the list the base class created; the bottom view starts hidden.
		mListView = super.mListView;
		mListView.setDivider(null);
		mListView.hideBottomView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				// Rows whose item is not a MerchantHead are ignored on click.
				if(obj != null && obj instanceof MerchantHead){
					MerchantHead m = (MerchantHead)obj;
					XHUtils.launchMerchantHomePage(m.getSid());
				}
			}
		});
		
		mPassedAdapter = new CheckPassedAdapter();
		mListView.setAdapter(mPassedAdapter);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// No title bar; the screen uses the merchant_list layout.
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.merchant_list;
	}

	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.getEventCode() == XHEventCode.Http_GetPassedList){
			if(event.isSuccess()){
				ArrayList<MerchantHead> data = (ArrayList<MerchantHead>)event.getReturnParamAtIndex(0);
				mPassedAdapter.replaceAll(data);
			}
		}
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.getEventCode() == XHEventCode.Http_GetPassedList){
			if(event.isSuccess()){
				ArrayList<MerchantHead> data = (ArrayList<MerchantHead>)event.getReturnParamAtIndex(0);
				mPassedAdapter.addAll(data);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.Http_GetPassedList, mHttpPageParam.getLast());
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		// "0" as the cursor asks for the first page; onOneRefreshEventEnd then replaces the list.
		pushEventRefresh(XHEventCode.Http_GetPassedList, "0");
	}
	

}
