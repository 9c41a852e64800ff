/*
 * Joins several ListAdapters into one list. Every position query walks the sections in order and
 * subtracts each section's count until the position falls inside one, then hands the local
 * position to that section. A shared observer is registered on every added section and
 * unregistered on removal, so a change in a section becomes a change of the whole. View types are
 * shifted by the type counts of the sections before, so sections never share recycled views.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its sections (child adapters) one after another, in the order they were added. A change
 * in a section notifies this adapter. View types are the sections' types side by side, so add or
 * remove sections while the adapter is not set on a list.
 */
public class SectionAdapter extends BaseAdapter{

	private final List<ListAdapter> mSections = new ArrayList<ListAdapter>();

	/**
	 * One observer instance serves all sections, so unregistering it from one section leaves the
	 * others registered.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addSection(ListAdapter adapter){
		mSections.add(adapter);
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}

	public void removeSection(ListAdapter adapter){
		// An adapter that is not a section is ignored, and nothing is notified.
		if(mSections.remove(adapter)){
			adapter.unregisterDataSetObserver(mObserver);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		for(ListAdapter a : mSections){
			count += a.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for(ListAdapter a : mSections){
			int count = a.getCount();
			// With sections of 3 and 5 items, position 4 fails here (4 ≥ 3) and becomes 1, which
			// is the second item of the second section.
			if(position < count){
				return a.getItem(position);
			}
			position -= count;
		}
		// A position past the last section gives null, and getItemId gives -1.
		return null;
	}

	@Override
	public long getItemId(int position) {
		for(ListAdapter a : mSections){
			int count = a.getCount();
			if(position < count){
				return a.getItemId(position);
			}
			position -= count;
		}
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for(ListAdapter a : mSections){
			count += a.getViewTypeCount();
		}
		// A list needs at least one view type, so an adapter with no sections still reports 1.
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for(ListAdapter a : mSections){
			int count = a.getCount();
			if(position < count){
				int type = a.getItemViewType(position);
				// Negative types such as IGNORE_ITEM_VIEW_TYPE keep their value. Other types are
				// shifted, so if the first section has 2 types, type 1 of the second section
				// becomes 3.
				return type < 0 ? type : typeOffset + type;
			}
			position -= count;
			typeOffset += a.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Any section may have disabled rows, so the list must ask isEnabled for every position.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for(ListAdapter a : mSections){
			int count = a.getCount();
			if(position < count){
				return a.isEnabled(position);
			}
			position -= count;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for(ListAdapter a : mSections){
			int count = a.getCount();
			if(position < count){
				// The list offers a convertView of the shifted type only, so each section gets
				// back only views it made.
				return a.getView(position, convertView, parent);
			}
			position -= count;
		}
		return null;
	}
}
