/*
 * Fills a dialog list with one text row per MenuItem, in the order they were added. Each row shows
 * the item's string resource. The list's item id and getItem both come from the item at that
 * position, so a click listener receives the MenuItem id.
 */
package com.garbenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of menu texts, for a dialog's list. Item ids are the MenuItem ids.
 */
public class MenuItemAdapter extends BaseAdapter{

	/**
	 * The outer adapter reads these private fields directly, which nested classes allow. Ids need
	 * not be unique, and nothing checks them.
	 */
	public static class MenuItem{
		private final int mId;
		private final int mTextResId;

		public MenuItem(int id, int textResId){
			mId = id;
			mTextResId = textResId;
		}
	}

	private final Context mContext;

	private final List<MenuItem> mItems = new ArrayList<MenuItem>();

	public MenuItemAdapter(Context context){
		mContext = context;
	}

	public void addItem(MenuItem item){
		mItems.add(item);
		// Every added item redraws the list at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mItems.get(position).mId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only a missing one is inflated from the
		// platform's one-line layout. Either way android.R.id.text1 is given the item's string
		// resource.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView)convertView.findViewById(android.R.id.text1)).setText(mItems.get(position).mTextResId);
		return convertView;
	}
}
