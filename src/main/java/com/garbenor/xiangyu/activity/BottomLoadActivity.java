/*
 * Links a PullDownloadRefreshActivity's list to paging at the bottom. onCreate casts the inherited
 * list to ScrollBottomLoadListView and registers as its bottom listener, so the layout must supply
 * that list type. A load pushed with pushEventLoad is remembered in mLoadEvent; onEventRunEnd
 * matches the ending event by identity, clears the field and hands the event to
 * onBottomLoadEventEnd. Results of both refreshes and loads go through onPageParam, which updates
 * mHttpPageParam and the footer.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.widget.AbsListView;

import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.Locale;

/**
 * A pull-down refreshed list that also loads the next page when scrolled to the bottom: there
 * onBottomLoad runs, where the subclass pushes its load event with pushEventLoad; its end goes
 * to onBottomLoadEventEnd. The page parameter of each refresh or load (mHttpPageParam) says
 * whether more pages follow. Subclasses set mIsCreateRefresh before this onCreate.
 */
public abstract class BottomLoadActivity extends PullDownloadRefreshActivity implements
		ScrollBottomLoadListView.OnScrollBottomListener{
	
	protected ScrollBottomLoadListView mListView;
	protected boolean mIsCreateRefresh = true;
	protected HttpPageParam mHttpPageParam;
	
	private Event mLoadEvent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ScrollBottomLoadListView) super.mListView;
		mListView.setOnScrollBottomListener(this);
	}
	
	@Override
	protected boolean isCreateRefresh() {
		return mIsCreateRefresh;
	}
	
	protected void pushEventLoad(int eventCode,Object...params){
		mLoadEvent = mEventManager.pushEventEx(eventCode, this, params);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event == mLoadEvent){
			mLoadEvent = null;
			// The field is cleared first, so an override of onBottomLoadEventEnd can push the next
			// load.
			onBottomLoadEventEnd(event);
		}
	}
	
	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		onPageParam(event);
	}
	
	protected void onBottomLoadEventEnd(Event event){
		if(event.isSuccess()){
			mListView.endLoad();
			onPageParam(event);
		}else{
			// On failure mHttpPageParam is left as it was, and the footer switches to its
			// tap-to-retry state.
			mListView.setLoadFail();
		}
	}
	
	private void onPageParam(Event event){
		HttpPageParam param = event.findReturnParam(HttpPageParam.class);
		// An event without a page parameter leaves both the stored parameter and the footer
		// unchanged.
		if(param != null){
			mHttpPageParam = param;
			mListView.hasMoreLoad(param.hasMore());
		}
	}

	/**
	 * Whether the item's name holds the text, ignoring case (the search of the friend lists).
	 */
	protected boolean nameFilter(NameObject item, String text){
		String name = item.getName();
		// Both sides are lowered in the default locale, a null name never matches, and text must
		// not be null. Example: the name "Alice" and the text "LI" match.
		return name != null && name.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()));
	}

	/**
	 * The list is this screen's scroll listener, so the list's own bottom check is passed on.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mListView.onScrollStateChanged(view, scrollState);
	}
}
