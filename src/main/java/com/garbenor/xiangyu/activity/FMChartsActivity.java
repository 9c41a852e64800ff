/*
 * Shows two FM ranking lists, one by popularity and one by praise, in a single shared list view
 * and adapter, with two tab labels to switch between them. Each list keeps its own items, paging
 * cursor, has-more flag and scroll position, and mTextViewFlag selects which one is on screen.
 * onCreate requests the first page of both lists at once. onEventRunEnd appends each result to its
 * own list, and also to the adapter when that tab is showing. onBottomLoad fetches the next page
 * for the visible tab, and tapping an item opens the merchant page for its sid.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.FMChartsAdapter;
import com.garbenor.xiangyu.model.FMCharts;

import java.util.ArrayList;
import java.util.List;

public class FMChartsActivity extends BottomLoadActivity{

	private List<FMCharts> popularityFMChartsLst;
	private List<FMCharts> praiseFMChartsLst;
	private FMChartsAdapter mAdapter;
	/**
	 * False while the popularity tab is shown and true for praise; every handler below branches on
	 * it.
	 */
	private boolean mTextViewFlag = false;
	private TextView popularityTextView;
	private TextView praiseTextView;
	
	/**
	 * Paging cursors sent with each request, starting at "0" and replaced by the ID each response
	 * returns, so the next request continues after the last page.
	 */
	private String popularityLastID = "0";
	private String praiseLastID = "0";
	
	private boolean popularityHasmore = false;
	private boolean praiseHasmore = false;
	
	/**
	 * First visible row of each tab, recorded by onScroll and restored when switching back to that
	 * tab.
	 */
	private int popularityPosition = 0;
	private int praisePosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate so it is already false while the base setup runs; the
		// first pages are requested explicitly below.
		mIsCreateRefresh = false;
		
		super.onCreate(savedInstanceState);
		
		initControl();
		pushEvent(XHEventCode.HTTP_FMGetPopularityCharts, popularityLastID);
		pushEvent(XHEventCode.HTTP_FMGetPraiseCharts, praiseLastID);
	} 
	
	private void initControl(){
		popularityTextView = (TextView)findViewById(R.id.popularity_txt);
		praiseTextView = (TextView)findViewById(R.id.praise_txt);
		popularityTextView.setOnClickListener(this);
		praiseTextView.setOnClickListener(this);
		popularityFMChartsLst = new ArrayList<FMCharts>();
		praiseFMChartsLst = new ArrayList<FMCharts>();
		mListView.setCanRun(false);
		mListView.setOnScrollListener(this);
		mAdapter = new FMChartsAdapter(this);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.popularity_list;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_FMGetPopularityCharts) {
			if(event.isSuccess()) {
				popularityLastID = (String)event.getReturnParamAtIndex(0);
				popularityHasmore = (Boolean)event.getReturnParamAtIndex(1);
				List<FMCharts> list = (List<FMCharts>)event.getReturnParamAtIndex(2);
				// The stored list always grows, even for the hidden tab, so switching later shows
				// every page fetched so far; the adapter gets only the new page, so nothing is
				// added twice.
				popularityFMChartsLst.addAll(list);
				if(!mTextViewFlag){
					mAdapter.addAll(list);
					mListView.hasMoreLoad(popularityHasmore);
				}
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_FMGetPraiseCharts) {
			if(event.isSuccess()) {
				praiseLastID = (String)event.getReturnParamAtIndex(0);
				praiseHasmore = (Boolean)event.getReturnParamAtIndex(1);
				List<FMCharts> list = (List<FMCharts>)event.getReturnParamAtIndex(2);
				praiseFMChartsLst.addAll(list);
				if(mTextViewFlag){
					mAdapter.addAll(list);
					mListView.hasMoreLoad(praiseHasmore);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicking the tab that is already selected does nothing, so the adapter swap only happens
		// on a real switch.
		if(v == popularityTextView){
			if(mTextViewFlag){
				popularityTextView.setTextColor(getResources().getColor(R.color.TextColorWhite));
				Drawable popularitydrawable = getResources().getDrawable(R.drawable.tab_rank_hot_s);
				popularitydrawable.setBounds(0, 0, popularitydrawable.getMinimumWidth(), popularitydrawable.getMinimumHeight());
				popularityTextView.setCompoundDrawables(null, popularitydrawable, null, null);
				popularityTextView.setBackgroundResource(R.drawable.tab_bg_selected);
				praiseTextView.setTextColor(getResources().getColor(R.color.light_gray));
				Drawable praisedrawable = getResources().getDrawable(R.drawable.tab_rank_good_n);
				praisedrawable.setBounds(0, 0, praisedrawable.getMinimumWidth(), praisedrawable.getMinimumHeight());
				praiseTextView.setCompoundDrawables(null, praisedrawable, null, null);
				praiseTextView.setBackgroundResource(R.drawable.tab_bg_normal);
				// Top padding is 5 px on screens up to 480 px wide and 10 px on wider ones; a 720
				// px screen, for example, gets 10.
				if(getResources().getDisplayMetrics().widthPixels <= 480){
					popularityTextView.setPadding(0, 5, 0, 0);
					praiseTextView.setPadding(0, 5, 0, 0);
				}else{
					popularityTextView.setPadding(0, 10, 0, 0);
					praiseTextView.setPadding(0, 10, 0, 0);
				}
				mTextViewTitle.setText(R.string.popularity_list);
				// The adapter is refilled from the stored list, then that tab's has-more state and
				// scroll row are restored on the shared list view.
				mAdapter.replaceAll(popularityFMChartsLst);
				mListView.hasMoreLoad(popularityHasmore);
				mListView.setSelection(popularityPosition);
				mTextViewFlag = false;
			}
		}else if(v == praiseTextView){
			if(!mTextViewFlag){
				popularityTextView.setTextColor(getResources().getColor(R.color.light_gray));
				Drawable popularitydrawable = getResources().getDrawable(R.drawable.tab_rank_hot_n);
				popularitydrawable.setBounds(0, 0, popularitydrawable.getMinimumWidth(), popularitydrawable.getMinimumHeight());
				popularityTextView.setCompoundDrawables(null, popularitydrawable, null, null);
				popularityTextView.setBackgroundResource(R.drawable.tab_bg_normal);
				praiseTextView.setTextColor(getResources().getColor(R.color.TextColorWhite));
				Drawable praisedrawable = getResources().getDrawable(R.drawable.tab_rank_good_s);
				praisedrawable.setBounds(0, 0, praisedrawable.getMinimumWidth(), praisedrawable.getMinimumHeight());
				praiseTextView.setCompoundDrawables(null, praisedrawable, null, null);
				praiseTextView.setBackgroundResource(R.drawable.tab_bg_selected);
				if(getResources().getDisplayMetrics().widthPixels <= 480){
					popularityTextView.setPadding(0, 5, 0, 0);
					praiseTextView.setPadding(0, 5, 0, 0);
				}else{
					popularityTextView.setPadding(0, 10, 0, 0);
					praiseTextView.setPadding(0, 10, 0, 0);
				}
				mTextViewTitle.setText(R.string.praise_list);
				mAdapter.replaceAll(praiseFMChartsLst);
				mListView.hasMoreLoad(praiseHasmore);
				mListView.setSelection(praisePosition);
				mTextViewFlag = true;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Object item = parent.getItemAtPosition(position);
		// Rows whose item is null or not an FMCharts are ignored.
		if(item != null && item instanceof FMCharts){
			FMCharts fm = (FMCharts)item;
			XHUtils.launchMerchantHomePage(fm.getSid());
		}
	}
 
	@Override
	public void onStartRun(PulldownableListView view) {
		
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Uses the visible tab's cursor; the result reaches the adapter only if the same tab is
		// still showing when it arrives.
		if(!mTextViewFlag){
			pushEventLoad(XHEventCode.HTTP_FMGetPopularityCharts, popularityLastID);
		}else{
			pushEventLoad(XHEventCode.HTTP_FMGetPraiseCharts, praiseLastID);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only the visible tab's position is updated, since the shared list view shows just one
		// tab at a time.
		if(!mTextViewFlag){
			popularityPosition = firstVisibleItem;
		}else{
			praisePosition = firstVisibleItem;
		}
	}
}
