/*
 * Hosts child activities as pages of a ViewPager. Each addTab call adds an equal-width tab label
 * and the page's intent at the same index, and initViewPager then builds the indicator, the
 * adapter and the starting page. Child activities are started only when their page is first
 * selected, through the LocalActivityManager keyed by intent.toString(). Their decor views go into
 * a FrameLayout that the adapter caches per position. Pages are created once, then hidden and
 * shown again instead of being removed.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.activity.MainActivity.TabIndicatorMoveRunnable;

import java.util.ArrayList;
import java.util.List;

public class XYViewPagerActivityGroup extends XYActivityGroup
								implements OnPageChangeListener{

	private List<Intent> mIntents = new ArrayList<Intent>();
	protected LinearLayout mTabWidget;
	protected ViewPager mViewPager;
	protected XYPagerAdapter mAdapter;
	private List<TextView> mTextViews = new ArrayList<TextView>();
	protected TabIndicatorMoveRunnable mTabRunnable;
	
	public XYViewPagerActivityGroup() {
		super(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected void addTab(int id_text,Intent intent){
		addTab(getString(id_text), intent);
	}
	
	protected void addTab(String strText,Intent intent){
		// Looked up on every call, so the content view must already contain viewTab before the
		// first addTab.
		mTabWidget = (LinearLayout) findViewById(R.id.viewTab);
		
		TextView textView = (TextView)LayoutInflater.from(this).inflate(R.layout.textview_vptab, null);
		textView.setText(strText);
		textView.setOnClickListener(this);
		// Zero width with weight 1 gives every tab an equal share of the row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.MATCH_PARENT,1);
		mTabWidget.addView(textView,lp);
		mTextViews.add(textView);
		
		if(getIntent() != null){
			// Copies every extra of this group's intent; "hastitle" is put afterwards, so false
			// always wins.
			intent.putExtras(getIntent());
		}
		intent.putExtra("hastitle", false);
		mIntents.add(intent);
	}
	
	protected TextView getTabView(int pos){
		return mTextViews.get(pos);
	}
	
	protected Intent getIntent(int pos){
		return mIntents.get(pos);
	}
	
	protected int getTabPos(View vTab){
		return mTextViews.indexOf(vTab);
	}
	
	protected boolean isCurrentItem(View vTab){
		// Views that are not tab labels give -1, which never matches a page index.
		return mViewPager.getCurrentItem() == mTextViews.indexOf(vTab);
	}
	
	protected Activity getActivity(int pos){
		return getLocalActivityManager().getActivity(getIntent(pos).toString());
	}
	
	protected void initViewPager(){
		if(mTextViews.size() > 0){
			mTextViews.get(0).setSelected(true);
		}
		
		// Each tab's indicator slot is the screen width divided by the page count, so 1080px over
		// 2 pages gives 540px. At least one tab must be added before this runs.
		mTabRunnable = new TabIndicatorMoveRunnable(findViewById(R.id.ivIndicator), 
				SystemUtils.dipToPixel(this, 11), XApplication.getScreenWidth() / mIntents.size());
		
		mViewPager = (ViewPager) findViewById(R.id.vp);
		mViewPager.setOnPageChangeListener(this);
		mAdapter = new XYPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		// The "page" extra is used only for values 1 to size-1; otherwise page 0 is selected by a
		// direct call, so its activity is started and its tab marked.
		int nPos = getIntent().getIntExtra("page", 0);
		if(nPos > 0 && mIntents.size() > nPos){
			mViewPager.setCurrentItem(nPos, false);
		}else{
			onPageSelected(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int nPos = mTextViews.indexOf(v);
		if(nPos >= 0){
			// Switches only when the tapped label is not already the current page.
			if(mViewPager.getCurrentItem() != nPos){
				mViewPager.setCurrentItem(nPos);
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mTabRunnable.onTabChanged(position);
		
		int index = 0;
		for(TextView tv : mTextViews){
			if(index == position){
				tv.setSelected(true);
			}else{
				tv.setSelected(false);
			}
			++index;
		}

		Intent intent = getIntent(position);
		// Each child activity is started once; later selections reuse it through the same key.
		if(getLocalActivityManager().getActivity(intent.toString()) == null){
			Window window = getLocalActivityManager().startActivity(intent.toString(), intent);
			View v = window.getDecorView();
			
			ViewGroup vg = (ViewGroup) mAdapter.mMapPosToView.get(position);

			// If the adapter has not built this position yet, vg is null and getView attaches the
			// decor view when it builds the page. The child-count check stops a second attach.
			if(vg != null && vg.getChildCount() == 0){
				vg.addView(v);
			}
		}
	}
	
	private class XYPagerAdapter extends PagerAdapter{
		private SparseArray<View> mMapPosToView = new SparseArray<View>();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = mMapPosToView.get(position);
			// The page is hidden, not removed; instantiateItem finds it in the map and shows it
			// again.
			view.setVisibility(View.GONE);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mMapPosToView.get(position);
			// On first use, the frame is created, cached and added to the container; later calls
			// return the cached frame.
			if(view == null){
				view = getView(position);
				mMapPosToView.put(position, view);
				if(view.getParent() == null){
					container.addView(view);
				}
			}
			view.setVisibility(View.VISIBLE);
			return view;
		}

		protected View getView(int nPos){
			FrameLayout layout = new FrameLayout(XYViewPagerActivityGroup.this);
			Intent intent = getIntent(nPos);
			// An empty frame is returned when the activity has not started; onPageSelected fills
			// it after starting the activity.
			Activity activity = getLocalActivityManager().getActivity(intent.toString());
			if(activity != null && 
					(activity.getWindow().getDecorView().getParent() == null)){
				layout.addView(activity.getWindow().getDecorView());
			}
			return layout;
		}
		
		@Override
		public int getCount() {
			return mIntents.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}
		
	}
}
