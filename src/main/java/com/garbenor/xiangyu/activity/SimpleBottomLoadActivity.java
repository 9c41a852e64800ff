/*
 * A generic base for list screens that refresh and load more at the bottom, holding items of type
 * T. The subclass supplies the adapter through onCreateAdapter, and it is set on mListView. A
 * successful refresh replaces all adapter items with the returned ArrayList, and a successful
 * bottom load appends them.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleBottomLoadActivity<T> extends BottomLoadActivity{
	
	protected SetBaseAdapter<T> mObjectAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mObjectAdapter is null until this line, so nothing run from super.onCreate can use it.
		mObjectAdapter = onCreateAdapter();
		onSetAdapter();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onSetAdapter(){
		mListView.setAdapter(mObjectAdapter);
	}
	
	/**
	 * The number of items currently in the adapter, counting both refreshed and appended ones.
	 */
	protected int getLoadCount(){
		return mObjectAdapter.getCount();
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// The list is found by its ArrayList type among the return params and assigned to
			// List<T> unchecked.
			List<T> list = event.findReturnParam(ArrayList.class);
			onReplaceAllItem(list);
		}
	}
	
	/**
	 * A subclass can override this to change how refreshed items are applied.
	 */
	protected void onReplaceAllItem(List<T> list){
		mObjectAdapter.replaceAll(list);
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.isSuccess()){
			List<T> list = event.findReturnParam(ArrayList.class);
			onAddAllItem(list);
		}
	}
	
	/**
	 * A subclass can override this to change how a further page is appended.
	 */
	protected void onAddAllItem(List<T> list){
		mObjectAdapter.addAll(list);
	}
	
	protected abstract SetBaseAdapter<T> onCreateAdapter();

}
