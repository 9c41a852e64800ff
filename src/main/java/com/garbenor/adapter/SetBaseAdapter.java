/*
 * Keeps an adapter's items in a list that subclasses can read. Every mutator changes the list and
 * then notifies observers. Lookup and removal by id only match items that are IDObjects.
 */
package com.garbenor.adapter;

import android.widget.BaseAdapter;

import com.garbenor.core.IDObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An adapter over a list of items; every change notifies the list. Subclasses write getView.
 */
public abstract class SetBaseAdapter<T> extends BaseAdapter{

	/**
	 * Subclasses that change this list directly must call notifyDataSetChanged themselves.
	 */
	protected List<T> mListObject = new ArrayList<T>();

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
		// Ids are positions, so they shift when items are added or removed.
		return position;
	}

	public void replaceAll(Collection<T> collection){
		mListObject.clear();
		// A null collection empties the adapter.
		if(collection != null){
			mListObject.addAll(collection);
		}
		notifyDataSetChanged();
	}

	public void addAll(Collection<T> collection){
		if(collection != null){
			mListObject.addAll(collection);
		}
		notifyDataSetChanged();
	}

	public void addAllItem(Collection<T> collection){
		addAll(collection);
	}

	public void addItem(T item){
		mListObject.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(T item){
		// List.remove drops only the first item equal to this one, and the adapter notifies only
		// when an item was removed.
		if(mListObject.remove(item)){
			notifyDataSetChanged();
		}
	}

	public void clear(){
		mListObject.clear();
		notifyDataSetChanged();
	}

	/**
	 * Removes the items (IDObjects) whose id is id.
	 */
	public void removeItemById(String id){
		boolean removed = false;
		// Walking backwards keeps the indices of unvisited items valid while items are removed.
		// Every match is removed, not only the first.
		for(int i = mListObject.size() - 1; i >= 0; --i){
			if(hasId(mListObject.get(i), id)){
				mListObject.remove(i);
				removed = true;
			}
		}
		if(removed){
			notifyDataSetChanged();
		}
	}

	public T getItemById(String id){
		for(T item : mListObject){
			if(hasId(item, id)){
				return item;
			}
		}
		return null;
	}

	/**
	 * A copy of the items.
	 */
	public List<T> getAllItem(){
		return new ArrayList<T>(mListObject);
	}

	private static boolean hasId(Object item, String id){
		// A null id or an item that is not an IDObject never matches.
		return item instanceof IDObject && id != null && id.equals(((IDObject)item).getId());
	}
}
