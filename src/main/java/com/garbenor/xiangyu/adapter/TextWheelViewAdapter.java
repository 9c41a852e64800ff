/*
 * Feeds a wheel picker from a fixed String array: the item count is the array length and an item's
 * text is the element at its index, so the array must be non-null.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;

import com.garbenor.xiangyu.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * A wheel over an array of labels; each item is a TextView with id item.
 */
public class TextWheelViewAdapter extends AbstractWheelTextAdapter {
	
	private String[] mItems;

	public TextWheelViewAdapter(Context context, String[] items) {
		super(context, R.layout.simpletextview, R.id.item);
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return mItems[index];
	}
}
