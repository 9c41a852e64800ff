/*
 * Full-screen pager for photos taken from a "urls" list extra or a single "picurl" extra, with the
 * title showing "position/total". The right title button saves the current page's image from the
 * FinalBitmap cache into the system gallery on a worker thread.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import uk.co.senab.photoview.PhotoView;

public class LookPhotoActivity extends XHBaseActivity implements ViewPager.OnPageChangeListener{

	private ViewPager mViewPager;
	private MyAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addTextButtonInTitleRight(R.string.photo_save);
		
		String picurl = getIntent().getStringExtra("picurl");
		@SuppressWarnings("unchecked")
		List<String> urls = (ArrayList<String>)getIntent().getSerializableExtra("urls");
		// Without a list, the single picurl becomes the whole list; if both extras are missing the
		// pager is empty.
		if(urls == null){
			urls = new ArrayList<String>();
			if(!TextUtils.isEmpty(picurl)){
				urls.add(picurl);
			}
		}
		mViewPager = (ViewPager)findViewById(R.id.vp);
		mAdapter = new MyAdapter();
		mAdapter.mUrls.addAll(urls);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mAdapter);
		if(!TextUtils.isEmpty(picurl)){
			// indexOf gives -1 when picurl is absent from the list, and ViewPager clamps a
			// negative item to 0.
			mViewPager.setCurrentItem(urls.indexOf(picurl));
		}
		
		// Set after positioning, e.g. the third of five photos shows "3/5".
		mTextViewTitle.setText((mViewPager.getCurrentItem()+1)+"/"+urls.size());
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		// Placeholder only; onCreate overwrites it with the real count.
		baseAttribute.mTitleText = "1/1";
	}

	@Override
	public void onClick(View v) {
	}
	
	private class MyAdapter extends CommonPagerAdapter{
		
		private List<String> mUrls = new ArrayList<String>();

		@Override
		protected View getView(View convertView, int position) {
			// A new PhotoView is built on every call, so convertView is never reused; PhotoView
			// supplies pinch zoom.
			convertView = new PhotoView(LookPhotoActivity.this);
			ImageView iv = (ImageView)convertView;
			String url = mUrls.get(position);
			XApplication.setBitmapEx(iv, url, R.drawable.pic_loading);
			
			return convertView;
		}

		@Override
		public int getCount() {
			return mUrls.size();
		}	
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		final String url = mAdapter.mUrls.get(mViewPager.getCurrentItem());
		if(!TextUtils.isEmpty(url)){
			// Only an already cached bitmap can be saved; otherwise the user is told the picture
			// is still downloading.
			final Bitmap bmp = FinalBitmap.create(this).getBitmapFromCache(url);
			if(bmp != null){
				showXProgressDialog();
				// insertImage runs off the UI thread; the toast and dialog dismissal are posted
				// back to the main thread.
				new Thread(){
					public void run() {
						MediaStore.Images.Media.insertImage(getContentResolver(), 
								   bmp, "title", "xiangyu");
						XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
							
							@Override
							public void run() {
								mToastManager.show(R.string.save_success);
								dismissXProgressDialog();
							}
						});
					};
				}.start();
			}else{
				mToastManager.show(R.string.toast_pic_is_downloading);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int pos) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Keeps the "n/total" title in step with swipes.
		mTextViewTitle.setText((pos+1)+"/"+mAdapter.getCount());
	}

}
