/*
 * Backs a chat list: it holds messages in display order, picks each row's provider by asking
 * providers in order, and marks rows checked from a set of message ids. Checks are kept by id,
 * apart from the list, so they survive replaceAll and addItem. getCheckedMessage reports only
 * checked ids still present, in list order. setCheckMode shows or hides each row's optional check
 * box and sets the listener that toggleCheckItem calls; setCheckItem changes a check without
 * telling the listener.
 */
package com.garbenor.im.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.garbenor.im.XMessage;
import com.garbenor.xiangyu.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The messages of a chat list, each shown by the first provider that accepts it. In check mode
 * rows show a check box and toggleCheckItem checks them.
 */
public class IMMessageAdapter extends BaseAdapter {

	public static interface OnCheckListener {
		void onCheckCountChanged(List<XMessage> checkedMessages, XMessage changed);
	}

	private final List<IMMessageViewProvider> mProviders;
	private final List<XMessage> mMessages = new ArrayList<XMessage>();
	/**
	 * Ids rather than positions, so inserting older messages at the front does not shift which
	 * rows are checked.
	 */
	private final Set<String> mCheckedIds = new HashSet<String>();
	private boolean mCheckMode;
	private OnCheckListener mOnCheckListener;

	public IMMessageAdapter(Activity activity, IMMessageViewProvider.OnViewClickListener listener) {
		// The provider list is fixed here, which keeps getViewTypeCount constant as a list adapter
		// needs.
		mProviders = IMMessageViewProvider.createProviders(activity, listener);
	}

	public void setCheckMode(boolean bCheckMode, OnCheckListener listener) {
		mCheckMode = bCheckMode;
		mOnCheckListener = listener;
		notifyDataSetChanged();
	}

	public void replaceAll(Collection<XMessage> messages) {
		mMessages.clear();
		mMessages.addAll(messages);
		notifyDataSetChanged();
	}

	/**
	 * Adds m at the end, or puts it in place of the message with its id.
	 */
	public void addItem(XMessage m) {
		// A linear search by id, so adding a message that is already shown, for example with a
		// changed state, updates its row instead of duplicating it.
		int index = indexOf(m.getId());
		if (index >= 0) {
			mMessages.set(index, m);
		} else {
			mMessages.add(m);
		}
		notifyDataSetChanged();
	}

	/**
	 * Puts older messages before the first one.
	 */
	public void addAllFirst(Collection<XMessage> messages) {
		// Unlike addItem, this does no id check.
		mMessages.addAll(0, messages);
		notifyDataSetChanged();
	}

	public boolean contains(String messageId) {
		return indexOf(messageId) >= 0;
	}

	public void setCheckItem(XMessage m, boolean bCheck) {
		if (bCheck) {
			mCheckedIds.add(m.getId());
		} else {
			mCheckedIds.remove(m.getId());
		}
		notifyDataSetChanged();
	}

	/**
	 * Checks or unchecks m as the user does, and tells the OnCheckListener.
	 */
	public void toggleCheckItem(XMessage m) {
		setCheckItem(m, !mCheckedIds.contains(m.getId()));
		if (mOnCheckListener != null) {
			mOnCheckListener.onCheckCountChanged(getCheckedMessage(), m);
		}
	}

	public List<XMessage> getCheckedMessage() {
		List<XMessage> checked = new ArrayList<XMessage>();
		for (XMessage m : mMessages) {
			if (mCheckedIds.contains(m.getId())) {
				checked.add(m);
			}
		}
		return checked;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return mProviders.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The index of the first accepting provider is the view type. With two application
		// providers, a message that only the first default provider takes gets 2. When no provider
		// takes it, the last provider is used.
		XMessage m = mMessages.get(position);
		for (int index = 0; index < mProviders.size(); ++index) {
			if (mProviders.get(index).acceptHandle(m)) {
				return index;
			}
		}
		return mProviders.size() - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XMessage m = mMessages.get(position);
		View view = mProviders.get(getItemViewType(position)).getView(m, convertView, parent);
		// Rows without a view of id cb skip the check state.
		View cb = view.findViewById(R.id.cb);
		if (cb != null) {
			cb.setVisibility(mCheckMode ? View.VISIBLE : View.GONE);
			((CheckBox) cb).setChecked(mCheckedIds.contains(m.getId()));
		}
		return view;
	}

	private int indexOf(String messageId) {
		for (int index = 0; index < mMessages.size(); ++index) {
			if (mMessages.get(index).getId().equals(messageId)) {
				return index;
			}
		}
		return -1;
	}
}
