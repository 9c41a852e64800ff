/*
 * Fills an adapter from the results of the base class's refresh and load events. onCreateAdapter
 * makes the SetBaseAdapter and, when a column count is given, wraps it in a GridAdapterWrapper.
 * Refresh results replace the items and load results are appended, and codes bound with
 * bindRefreshEventCode start a refresh when they succeed. The no-result text view is made lazily
 * after the first empty refresh.
 */
package com.garbenor.core;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A pull-to-refresh list of T: the List that a refresh event returns replaces the adapter's
 * items, the one a load event returns is appended. onUseGrid > 0 shows the items that many per
 * row. After a refresh with nothing in it, the "no result" text shows.
 */
public abstract class SimplePullToRefreshActivity<T> extends XPullToRefreshActivity implements
		GridAdapterWrapper.OnGridItemClickListener {

	protected SetBaseAdapter<T> mSetAdapter;

	private int mNoResultTextId;
	private TextView mTextViewNoResult;
	/**
	 * Codes whose successful end puts the list into refreshing; a code bound twice is stored
	 * twice, which changes nothing.
	 */
	private final List<Integer> mRefreshTriggerCodes = new ArrayList<Integer>();

	protected abstract SetBaseAdapter<T> onCreateSetAdapter();

	/** The number of grid columns; 0 for a plain list. */
	protected int onUseGrid() {
		return 0;
	}

	protected void onConfigGridAdapterWrapper(GridAdapterWrapper adapter) {
	}

	@Override
	protected ListAdapter onCreateAdapter() {
		// Kept even when wrapped, because item updates always go to the set adapter, not to the
		// wrapper.
		mSetAdapter = onCreateSetAdapter();
		int columns = onUseGrid();
		if (columns > 0) {
			GridAdapterWrapper wrapper = new GridAdapterWrapper(mSetAdapter, columns);
			wrapper.setOnGridItemClickListener(this);
			onConfigGridAdapterWrapper(wrapper);
			return wrapper;
		}
		return mSetAdapter;
	}

	@Override
	public void onGridItemClicked(View v, int position) {
	}

	public void setNoResultTextId(int stringId) {
		mNoResultTextId = stringId;
		// If the empty view already exists it updates at once; otherwise the id is used when the
		// view is first made.
		if (mTextViewNoResult != null) {
			mTextViewNoResult.setText(stringId);
		}
	}

	/** A successful end of eventCode refreshes the list. */
	public void bindRefreshEventCode(int eventCode) {
		mRefreshTriggerCodes.add(eventCode);
		addAndManageEventListener(eventCode);
	}

	@Override
	public void onEventRunEnd(Event event) {
		// The base class handles the event first, and only then can a refresh start.
		super.onEventRunEnd(event);
		if (event.isSuccess() && mRefreshTriggerCodes.contains(event.getEventCode())) {
			mRefreshView.setRefreshing();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if (event.isSuccess()) {
			// Takes the first List among the return values and ignores the other values.
			List<?> list = event.findReturnParam(List.class);
			if (list != null) {
				// The cast is unchecked: a List of another element type goes in unnoticed and
				// fails only where a T is read.
				mSetAdapter.replaceAll((Collection<T>) list);
			}
		}
		// Made once, only when a text id is set and the list is empty after this refresh; as the
		// empty view, it then shows whenever the list is empty.
		if (mNoResultTextId != 0 && mTextViewNoResult == null && mSetAdapter.getCount() == 0) {
			mTextViewNoResult = new TextView(this);
			mTextViewNoResult.setGravity(Gravity.CENTER);
			mTextViewNoResult.setTextColor(Color.GRAY);
			mTextViewNoResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mTextViewNoResult.setText(mNoResultTextId);
			mRefreshView.setEmptyView(mTextViewNoResult);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onLoadEventEnd(Event event) {
		super.onLoadEventEnd(event);
		if (event.isSuccess()) {
			List<?> list = event.findReturnParam(List.class);
			if (list != null) {
				// A failed load, or one without a List, leaves the items as they are.
				mSetAdapter.addAll((Collection<T>) list);
			}
		}
	}
}
