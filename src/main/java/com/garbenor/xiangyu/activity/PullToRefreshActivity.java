/*
 * Base for list screens that refresh by pulling down and can page in further items through an
 * optional footer. onCreate wires the pull-to-refresh view with id lv and, when mIsUseBottomLoad
 * is set, adds a footer whose spinner and text reflect the loading state. Subclasses push refresh
 * requests with pushEventRefresh and page requests with pushEventLoad. onEventRunEnd routes each
 * finished event back, ends the refresh once every tracked refresh event has finished, and uses
 * any HttpPageParam return value to decide whether more items exist.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshActivity<V extends AbsListView> extends XHBaseActivity implements
		PullToRefreshBase.OnRefreshListener<V>,AdapterView.OnItemClickListener,PullToRefreshBase.OnLastItemVisibleListener{
	
	protected PullToRefreshAdapterViewBase<V>		mRefreshView;
	protected V 									mListView;
	protected boolean 								mIsCreateRefresh = true;			//是否创建时就刷新
	protected boolean								mIsUseBottomLoad = false;			//是否使用底部加载
	
	private View 								mLoadView;
	private TextView 								mTextView;
	private View 								mProgressBar;
	private boolean 							mIsLoading;
	private boolean 							mHasMore;
	/**
	 * Refresh events still running. Several may be in flight at once, and the refresh completes
	 * only when this list empties.
	 */
	private List<Event> 						mCurrentRefreshEvents = new ArrayList<Event>();
	private Event 								mCurrentLoadEvent;
	private boolean 							mIsAutoLoad = true;
	
	private View.OnClickListener				mLoadViewClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Footer taps start a load only in manual mode and only when the last page reported
			// more items; in auto mode, onLastItemVisible triggers loading instead.
			if(!mIsAutoLoad){
				if(v == mLoadView){
					if(mHasMore){
						mProgressBar.setVisibility(View.VISIBLE);
						mIsLoading = true;
						onBottomLoad();
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mRefreshView = (PullToRefreshAdapterViewBase<V>) findViewById(R.id.lv);
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setOnLastItemVisibleListener(this);
		mListView = mRefreshView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		
		// mIsUseBottomLoad is read here, so a subclass must set it before this onCreate runs. The
		// footer methods below dereference mLoadView, mProgressBar and mTextView, so they need
		// bottom loading enabled.
		if(mIsUseBottomLoad){
			View view = LayoutInflater.from(this).inflate(R.layout.footer_bottomload, null);
			mProgressBar = view.findViewById(R.id.pb);
			mTextView = (TextView) view.findViewById(R.id.tv);
			
			view.setOnClickListener(mLoadViewClickListener);
			mLoadView = view;
			// Only a ListView gets the footer; for other list types the footer view is built but
			// never added to the list.
			if(mListView instanceof ListView){
				((ListView) mListView).addFooterView(view);
			}
			hideBottomView();
		}
		
		if(mIsCreateRefresh){
			// Posting defers the initial refresh until after onCreate has returned.
			mRefreshView.post(new Runnable() {
				@Override
				public void run() {
					mRefreshView.setRefreshing();
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRefreshView.onRefreshComplete();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void setIsAutoLoad(boolean bAuto){
		mIsAutoLoad = bAuto;
		if(mIsAutoLoad){
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.bottom_load_loading);
		}else{
			// In manual mode the spinner stays visible while a load is still running, and endLoad
			// hides it later.
			if(!mIsLoading){
				mProgressBar.setVisibility(View.GONE);
				mTextView.setText(R.string.bottom_load_loadmore);
			}
		}
	}
	
	public void endLoad(){
		mIsLoading = false;
		if(!mIsAutoLoad){
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	public void hideBottomView(){
		mLoadView.setVisibility(View.GONE);
	}
	
	public void hasMoreLoad(boolean bHasMore){
		mHasMore = bHasMore;
		mLoadView.setVisibility(View.VISIBLE);
		if(bHasMore){
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.bottom_load_loadmore);
		}else{
			mProgressBar.setVisibility(View.GONE);
			mTextView.setText(R.string.bottom_load_nomore);
		}
	}
	
	public boolean hasMore(){
		return mHasMore;
	}
	
	protected void pushEventRefresh(int eventCode,Object...objs){
		mCurrentRefreshEvents.add(mEventManager.pushEventEx(eventCode, this, objs));
	}
	
	protected void pushEventLoad(int eventCode,Object...objs){
		mCurrentLoadEvent = mEventManager.pushEventEx(eventCode, this, objs);
	}
	
	@Override
	public void onLastItemVisible() {
		if(mIsUseBottomLoad && mIsAutoLoad){
			onBottomLoad();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// remove returns true only for a tracked refresh event. With two refresh events pushed,
		// the first to end calls only onOneRefreshEventEnd, and the second also calls
		// onRefreshEventEnd.
		if(mCurrentRefreshEvents.remove(event)){
			onOneRefreshEventEnd(event);
			if(mCurrentRefreshEvents.size() == 0){
				onRefreshEventEnd(event);
			}
		}else if(mCurrentLoadEvent != null && event.equals(mCurrentLoadEvent)){
			onBottomLoadEventEnd(event);
		}
	}
	
	protected void onOneRefreshEventEnd(Event event){
		// Reporting page state needs bottom loading enabled, because hasMoreLoad touches the
		// footer views.
		HttpPageParam param = event.findReturnParam(HttpPageParam.class);
		if(param != null){
			hasMoreLoad(param.hasMore());
		}
	}
	
	protected void onRefreshEventEnd(Event event){
		mRefreshView.onRefreshComplete();
	}
	
	protected void onBottomLoad(){}
	
	protected void onBottomLoadEventEnd(Event event){
		endLoad();
		HttpPageParam param = event.findReturnParam(HttpPageParam.class);
		if(param != null){
			hasMoreLoad(param.hasMore());
		}
	}
	
}
