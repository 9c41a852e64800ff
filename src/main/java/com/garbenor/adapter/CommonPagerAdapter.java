/*
 * Backs a ViewPager with plain views and reuses the views of pages that leave the pager.
 * destroyItem moves a page's view into a pool and instantiateItem hands the newest pooled view to
 * getView.
 */
package com.garbenor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter over views: subclasses make a page's view in getView, which gets a page view
 * that left the pager to reuse (or null). getCount is the count given to setPageCount unless
 * overridden.
 */
public abstract class CommonPagerAdapter extends PagerAdapter{

	private int mPageCount;

	/**
	 * Pooled views are always detached, since destroyItem removes a view from the container before
	 * pooling it.
	 */
	private final List<View> mRecycledViews = new ArrayList<View>();

	protected abstract View getView(View convertView, int position);

	protected void setPageCount(int count){
		mPageCount = count;
		// The pager reads getCount again only after this notification.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The pool works last in, first out. It is empty until a page has been destroyed, so the
		// first pages get null.
		View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
		View v = getView(convertView, position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View)object;
		container.removeView(v);
		mRecycledViews.add(v);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object that instantiateItem returns is the page view itself, so identity is enough.
		return view == object;
	}
}
