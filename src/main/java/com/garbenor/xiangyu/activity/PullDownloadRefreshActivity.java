package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.xiangyu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens whose list (R.id.lv) reloads when pulled down. A pull, or the first show,
 * calls onStartRun, where the subclass pushes its refresh events with pushEventRefresh; each
 * end goes to onOneRefreshEventEnd, and when the last one has ended the pull-down closes and
 * onRefreshEventEnd runs. An empty list result shows the no-result text, if one was set.
 */
public abstract class PullDownloadRefreshActivity extends XHBaseActivity implements
		PulldownableListView.OnPullDownListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	
	private static class TriggeredEvent{
		int mEventCode;
		boolean mShowProgress;
		Object[] mParams;
	}
	
	protected PulldownableListView mListView;
	
	private List<Event> mRefreshEvents = new ArrayList<Event>();
	private SparseArray<TriggeredEvent> mMapTriggerToEvent = new SparseArray<TriggeredEvent>();
	private boolean mUseNoResult;
	private int mNoResultTextId;
	private View mViewNoResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mListView = (PulldownableListView) findViewById(R.id.lv);
		mListView.setOnPullDownListener(new PulldownableListView.OnPullDownListener() {
			@Override
			public void onStartRun(PulldownableListView view) {
				PullDownloadRefreshActivity.this.onStartRun(view);
				// A run that pushed nothing closes at once.
				if(mRefreshEvents.isEmpty()){
					view.endRun();
				}
			}
		});
		mListView.setOnItemClickListener(this);
		
		if(isCreateRefresh()){
			// Posted, so the subclass has finished onCreate when onStartRun runs.
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.startRun();
				}
			});
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Set once the subclass has made its views: setting it calls onScroll at once.
		mListView.setOnScrollListener(this);
	}
	
	protected boolean isCreateRefresh(){
		return true;
	}
	
	protected void pushEventRefresh(int eventCode,Object...params){
		mRefreshEvents.add(mEventManager.pushEventEx(eventCode, this, params));
	}
	
	/**
	 * After each successful end of the trigger event, the event is pushed again with no
	 * parameters.
	 */
	protected void bindTriggerEventCode(int triggerCode,int eventCode){
		bindTriggerEvent(triggerCode, eventCode, false);
	}
	
	/**
	 * After each successful end of the trigger event, the event is pushed again with the
	 * parameters, showing the progress when bShowProgress.
	 */
	protected void bindTriggerEvent(int triggerCode,int eventCode,boolean bShowProgress,Object...params){
		TriggeredEvent te = new TriggeredEvent();
		te.mEventCode = eventCode;
		te.mShowProgress = bShowProgress;
		te.mParams = params;
		mMapTriggerToEvent.put(triggerCode, te);
		addAndManageEventListener(triggerCode);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(mRefreshEvents.remove(event)){
			onOneRefreshEventEnd(event);
			if(mRefreshEvents.isEmpty()){
				onRefreshEventEnd(event);
			}
		}else{
			TriggeredEvent te = mMapTriggerToEvent.get(event.getEventCode());
			if(te != null && event.isSuccess()){
				pushEventEx(te.mEventCode, te.mShowProgress, false, null, te.mParams);
			}
		}
	}
	
	protected void onOneRefreshEventEnd(Event event){
		if(event.isSuccess()){
			onCheckNoResult(event);
		}
	}
	
	protected void onRefreshEventEnd(Event event){
		mListView.endRun();
	}
	
	protected void setNoResultTextId(int textId){
		mUseNoResult = true;
		mNoResultTextId = textId;
		if(mViewNoResult != null){
			setNoResultText();
		}
	}
	
	/**
	 * The no-result view keeps its own text.
	 */
	protected void setNoResultTextId(){
		setNoResultTextId(0);
	}
	
	/**
	 * Shows the no-result view when the event returned an empty list, hides it when the list has
	 * items; an event without a list changes nothing.
	 */
	protected void onCheckNoResult(Event event){
		List<?> list = event.findReturnParam(List.class);
		if(mUseNoResult && list != null){
			if(list.size() == 0){
				onShowNoResultView();
			}else{
				hideNoResultView();
			}
		}
	}
	
	protected void onShowNoResultView(){
		// Added once below the title bar, then only shown again.
		if(mViewNoResult == null){
			mViewNoResult = LayoutInflater.from(this).inflate(R.layout.view_no_search_result, null);
			setNoResultText();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					XApplication.getScreenHeight() - SystemUtils.dipToPixel(this, 50));
			lp.gravity = Gravity.BOTTOM;
			addContentView(mViewNoResult, lp);
		}else{
			mViewNoResult.setVisibility(View.VISIBLE);
		}
	}
	
	private void setNoResultText(){
		if(mNoResultTextId != 0){
			((TextView) mViewNoResult.findViewById(R.id.tv)).setText(mNoResultTextId);
		}
	}
	
	protected void hideNoResultView(){
		if(mViewNoResult != null){
			mViewNoResult.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
