/*
 * Keeps the refresh spinner up until every event pushed through pushEventRefresh has ended. Ended
 * events are routed by identity to onRefreshEventEnd or onLoadEventEnd, and by default both update
 * the loading row from the event's pagination. Subclasses supply the adapter and implement
 * onRefresh and onStartLoadMore by pushing events.
 */
package com.garbenor.core;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.xiangyu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen around a pull-to-refresh list (R.id.lv) that refreshes once created. Pulling, or
 * mRefreshView.setRefreshing(), calls onRefresh, and the list's "loading" row onStartLoadMore; the events pushed there through
 * pushEventRefresh and pushEventLoad end the refresh and the load, and the XHttpPagination they
 * return becomes mHttpPagination and says whether there is more to load.
 */
public abstract class XPullToRefreshActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener,
		XEndlessAdapter.OnLoadMoreListener {

	protected PullToRefreshListView mRefreshView;
	protected ListView mListView;
	protected XEndlessAdapter mEndlessAdapter;
	protected XHttpPagination mHttpPagination;

	/**
	 * Several refresh events may run at once, and the refresh is complete only when the last of
	 * them has ended.
	 */
	private final List<Event> mRefreshEvents = new ArrayList<Event>();
	/**
	 * A newer pushEventLoad replaces this, so when an older load ends it matches neither branch of
	 * onEventRunEnd and is ignored.
	 */
	private Event mLoadEvent;

	/** Called during onCreate; the result is shown with a "loading" row after it. */
	protected abstract ListAdapter onCreateAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRefreshView = (PullToRefreshListView) findViewById(R.id.lv);
		mRefreshView.setOnRefreshListener(this);
		// the library calls onRefresh only for a pull; setRefreshing() refreshes the same way
		mRefreshView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				if (state == PullToRefreshBase.State.MANUAL_REFRESHING) {
					onRefresh(refreshView);
				}
			}
		});
		mListView = mRefreshView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mEndlessAdapter = new XEndlessAdapter(onCreateAdapter());
		mEndlessAdapter.setOnLoadMoreListener(this);
		mListView.setAdapter(mEndlessAdapter);
		// posted, so that subclasses register their runners in onCreate before the first refresh
		mRefreshView.post(new Runnable() {
			@Override
			public void run() {
				mRefreshView.setRefreshing();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	protected void pushEventRefresh(int eventCode, Object... params) {
		mRefreshEvents.add(mEventManager.pushEventEx(eventCode, this, params));
	}

	/** Only the latest load counts. */
	protected void pushEventLoad(int eventCode, Object... params) {
		mLoadEvent = mEventManager.pushEventEx(eventCode, this, params);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// remove also tells whether the event was one of the refresh events this screen pushed.
		if (mRefreshEvents.remove(event)) {
			onRefreshEventEnd(event);
			if (mRefreshEvents.isEmpty()) {
				mRefreshView.onRefreshComplete();
			}
		} else if (event == mLoadEvent) {
			// Cleared before the hook runs, so a hook that pushes another load keeps the new one.
			mLoadEvent = null;
			onLoadEventEnd(event);
		}
	}

	protected void onRefreshEventEnd(Event event) {
		updatePagination(event);
	}

	protected void onLoadEventEnd(Event event) {
		updatePagination(event);
	}

	private void updatePagination(Event event) {
		// A failed event, or one without an XHttpPagination among its return values, gives null
		// and so removes the loading row. A success whose pagination says hasMore keeps the row;
		// setHasMore also ends the load, so the row asks again when it next comes into view.
		XHttpPagination pagination = event.isSuccess() ? event.findReturnParam(XHttpPagination.class) : null;
		mHttpPagination = pagination;
		mEndlessAdapter.setHasMore(pagination != null && pagination.hasMore());
	}
}
