/*
 * Generic searchable list of named items built on SimpleBottomLoadActivity. Every loaded page is
 * kept unfiltered in mAllItem, while the adapter shows only the items that pass nameFilter for the
 * current search text. Each text change refilters the full list. Tapping an item opens a single
 * chat with its id and name through a Launch_Activity_IN_GROUP event.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.garbenor.core.IDObject;
import com.garbenor.core.NameObject;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMyFriendActivity<T extends NameObject> extends
		SimpleBottomLoadActivity<T> implements TextWatcher {

	protected EditText mEditText;
	/**
	 * Unfiltered copy of every loaded item; the adapter may hold fewer.
	 */
	protected List<T> mAllItem = new ArrayList<T>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditText = (EditText) findViewById(R.id.etSearch);
		mEditText.addTextChangedListener(this);
		registerTitleRightViewShowSearchView();
	}

	@Override
	protected int getLoadCount() {
		// Counts the unfiltered items, so a search that hides rows does not change this number.
		return mAllItem.size();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Object item = parent.getItemAtPosition(position);
		if (item != null && item instanceof IDObject) {
			NameObject ido = (NameObject) item;
			// Both id and name are passed so the chat screen can open with the contact's name
			// already known.
			Bundle b = new Bundle();
			b.putString("id", ido.getId());
			b.putString("name", ido.getName());
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
					XHSingleChatActivity.class, b);
		}
	}

	@Override
	protected void onReplaceAllItem(List<T> objects) {
		// Cleared first so that a refresh replaces the earlier pages instead of appending to them.
		mAllItem.clear();
		mAllItem.addAll(objects);
		mObjectAdapter.replaceAll(onFilterItems(objects));
	}

	@Override
	protected void onAddAllItem(List<T> objects) {
		mAllItem.addAll(objects);
		mObjectAdapter.addAll(onFilterItems(objects));
	}

	protected List<T> onFilterItems(List<T> items) {
		String text = mEditText.getText().toString();
		// With an empty search the same list instance is returned unchanged.
		if (!TextUtils.isEmpty(text)) {
			List<T> filters = new ArrayList<T>();
			for (T t : items) {
				if (nameFilter(t, text)) {
					filters.add(t);
				}
			}
			return filters;
		} else {
			return items;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Always refilters from mAllItem, so deleting characters brings back rows that were hidden
		// earlier.
		mObjectAdapter.replaceAll(onFilterItems(mAllItem));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
