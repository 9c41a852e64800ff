/*
 * A list adapter that recycles row views through a view holder kept in each view's tag. getView
 * inflates a row from getItemLayoutId only when no view is offered for reuse, then builds its
 * holder once. Every call then fills the holder with onUpdateView. Row views that a subclass gives
 * this adapter as click listener report clicks through onClick to the OnChildViewClickListener,
 * with the view's tag as the item.
 */
package com.garbenor.im.ui.simpleimpl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter that keeps a view holder per row: rows are inflated from getItemLayoutId, set up
 * once (onSetViewHolder) and filled per item (onUpdateView). Clicks on row views that have this
 * adapter as their click listener go to the OnChildViewClickListener with the view's tag.
 */
public abstract class AbsBaseAdapter extends BaseAdapter implements View.OnClickListener {

	public static class ViewHolder {
	}

	protected Context mContext;
	/**
	 * The adapter's own list; replaceAll copies the given items into it, so later changes to the
	 * passed collection do not reach the list.
	 */
	protected List<Object> mListObject = new ArrayList<Object>();

	private OnChildViewClickListener mOnChildViewClickListener;

	public AbsBaseAdapter(Context context) {
		mContext = context;
	}

	public void setOnChildViewClickListener(OnChildViewClickListener listener) {
		mOnChildViewClickListener = listener;
	}

	public void replaceAll(Collection<?> items) {
		mListObject.clear();
		mListObject.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getItemLayoutId(), parent, false);
			holder = onCreateViewHolder();
			onSetViewHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			// A reused view already carries the holder that was set on it when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every call, for both new and reused views, so onUpdateView must set every field
		// it shows.
		onUpdateView(holder, getItem(position), position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (mOnChildViewClickListener != null) {
			// The item passed on is the clicked view's tag, so subclasses have to set that tag in
			// onUpdateView.
			mOnChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}

	protected abstract int getItemLayoutId();

	protected abstract ViewHolder onCreateViewHolder();

	protected abstract void onSetViewHolder(ViewHolder holder, View convertView);

	protected abstract void onUpdateView(ViewHolder holder, Object item, int position);
}
