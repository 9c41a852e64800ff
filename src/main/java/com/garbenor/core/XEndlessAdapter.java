/*
 * Adds at most one extra row after the wrapped adapter's rows and routes every other call to the
 * wrapped adapter. The extra row has its own view type and is disabled. The wrapped adapter's
 * change notifications are passed on, so the list follows it. The mIsLoading flag makes the
 * listener be asked once per load, however often the list redraws the row, until setHasMore ends
 * that load.
 */
package com.garbenor.core;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.xiangyu.R;

/**
 * Wraps a list adapter and, while there is more to load, ends it with a "loading" row; when that
 * row comes into view the listener is asked once to load more. setHasMore ends the load.
 */
public class XEndlessAdapter extends BaseAdapter {

	public static interface OnLoadMoreListener {
		void onStartLoadMore(XEndlessAdapter adapter);
	}

	private final ListAdapter mWrappedAdapter;
	private OnLoadMoreListener mListener;
	/**
	 * False until the first setHasMore(true), so a new adapter shows no loading row and never asks
	 * for more.
	 */
	private boolean mHasMore;
	/**
	 * Set when the listener is asked and cleared only by setHasMore. Without it, every getView of
	 * the visible row would start another load.
	 */
	private boolean mIsLoading;
	private View mViewLoading;

	public XEndlessAdapter(ListAdapter wrapped) {
		mWrappedAdapter = wrapped;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mListener = listener;
	}

	/** Also ends a running load, so the loading row can ask again. */
	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
		mIsLoading = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 20 wrapped items with more to load give 21 rows, and position 20 is the
		// loading row.
		return mWrappedAdapter.getCount() + (mHasMore ? 1 : 0);
	}

	private boolean isLoadingRow(int position) {
		return position >= mWrappedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return isLoadingRow(position) ? null : mWrappedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isLoadingRow(position) ? -1 : mWrappedAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mWrappedAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		// The loading row takes the type index one past the wrapped adapter's types. With 2
		// wrapped types (0 and 1) it is type 2 of 3, so the list never reuses a wrapped row's view
		// for it or the other way round.
		return mWrappedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isLoadingRow(position) ? mWrappedAdapter.getViewTypeCount() : mWrappedAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because the loading row is always disabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isLoadingRow(position) && mWrappedAdapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isLoadingRow(position)) {
			return mWrappedAdapter.getView(position, convertView, parent);
		}
		// One loading view is inflated and then reused; convertView is ignored for this row.
		if (mViewLoading == null) {
			mViewLoading = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_bottomload, parent, false);
			((TextView) mViewLoading.findViewById(R.id.tv)).setText(R.string.bottom_load_loading);
		}
		if (!mIsLoading && mListener != null) {
			mIsLoading = true;
			mListener.onStartLoadMore(this);
		}
		return mViewLoading;
	}
}
