/*
 * Turns a ListAdapter into rows. getCount rounds the item count up to whole rows, and getView asks
 * the wrapped adapter for each cell's view, filling the last row with invisible placeholders. A
 * DataSetObserver forwards the wrapped adapter's changes. Each row view carries in its tag the
 * wrapped views it last showed, so they can be reused.
 */
package com.garbenor.core;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.xiangyu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list adapter's items as a grid inside a list: each row holds numColumns of the wrapped
 * adapter's views side by side, in a row inflated from the grid layout (a horizontal
 * LinearLayout). A tap on a cell reports that cell's view and the item's position.
 */
public class GridAdapterWrapper extends BaseAdapter {

	public static interface OnGridItemClickListener {
		void onGridItemClicked(View v, int position);
	}

	private final ListAdapter mWrappedAdapter;
	private final int mNumColumns;
	private OnGridItemClickListener mListener;
	private int mGridLayoutId = R.layout.adapter_gridwrapper;
	private int mHorizontalSpace;
	private int mVerticalSpace;

	public GridAdapterWrapper(ListAdapter wrapped, int numColumns) {
		mWrappedAdapter = wrapped;
		mNumColumns = numColumns;
		// Without this forwarding the list would keep showing stale rows after the wrapped data
		// changes.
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

	public void setOnGridItemClickListener(OnGridItemClickListener listener) {
		mListener = listener;
	}

	public void setGridLayoutId(int layoutId) {
		mGridLayoutId = layoutId;
	}

	public void setHorizontalSpace(int px) {
		mHorizontalSpace = px;
	}

	public void setVerticalSpace(int px) {
		mVerticalSpace = px;
	}

	@Override
	public int getCount() {
		// Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows. numColumns must be
		// above zero because it is the divisor.
		return (mWrappedAdapter.getCount() + mNumColumns - 1) / mNumColumns;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are not clickable as list items; taps reach the cells through their own click
		// listeners.
		return false;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		LinearLayout layout;
		List<View> cells;
		// A new row gets an empty cell list as its tag; a recycled row brings back its own list.
		if (convertView == null) {
			layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(mGridLayoutId, parent, false);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			cells = new ArrayList<View>();
			layout.setTag(cells);
		} else {
			layout = (LinearLayout) convertView;
			cells = getCells(layout);
		}
		// Row 0 keeps the layout's own top padding. Every later row uses mVerticalSpace as its top
		// padding, which forms the gap between rows.
		layout.setPadding(layout.getPaddingLeft(), row == 0 ? layout.getPaddingTop() : mVerticalSpace,
				layout.getPaddingRight(), layout.getPaddingBottom());
		// All cells are detached and added again below, so a reused row never keeps views from its
		// previous position.
		layout.removeAllViews();
		int count = mWrappedAdapter.getCount();
		for (int column = 0; column < mNumColumns; ++column) {
			// For example, with 3 columns, row 2 column 1 shows item 7.
			final int position = row * mNumColumns + column;
			View cell;
			View recycled = null;
			if (position < count) {
				// The view this column showed before is offered back to the wrapped adapter as
				// convertView.
				View convert = column < cells.size() ? cells.get(column) : null;
				cell = mWrappedAdapter.getView(position, convert, layout);
				recycled = cell;
				cell.setVisibility(View.VISIBLE);
				// The listener is replaced on each bind, so it captures the current position
				// rather than the one the view was last bound to.
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onGridItemClicked(v, position);
						}
					}
				});
			} else {
				// Past the last item, a blank invisible view keeps the remaining columns the same
				// width.
				cell = new View(parent.getContext());
				cell.setVisibility(View.INVISIBLE);
			}
			// only the wrapped adapter's own views are handed back to it as convertView
			if (column < cells.size()) {
				cells.set(column, recycled);
			} else {
				cells.add(recycled);
			}
			// Width 0 with weight 1 splits the row's width equally between the columns; columns
			// after the first get mHorizontalSpace as their left margin.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			if (column > 0) {
				lp.leftMargin = mHorizontalSpace;
			}
			layout.addView(cell, lp);
		}
		return layout;
	}

	@SuppressWarnings("unchecked")
	private static List<View> getCells(View row) {
		return (List<View>) row.getTag();
	}
}
