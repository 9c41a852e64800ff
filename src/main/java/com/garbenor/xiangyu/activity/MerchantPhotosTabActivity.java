/*
 * Hosts several MerchantPhotoActivity pages in a view pager, one page per photo sort. The tab
 * labels come from XHUtils.getMerchantTypePhotos for the "type" extra. When it returns more than
 * two labels, the first three become tabs with sorts "1" to "3", and an "other" tab with sort "4"
 * is always added last. The title button and activity results are forwarded to the child activity
 * of the page currently shown.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHUtils;

public class MerchantPhotosTabActivity extends XYViewPagerActivityGroup{
	protected String mId;
	protected int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gifttab);
		
		mId = getIntent().getStringExtra("id");
		// The type defaults to 1 when the extra is absent.
		mType = getIntent().getIntExtra("type", 1);
		String[] merchant = XHUtils.getMerchantTypePhotos(mType);
		// With two or fewer labels only the "other" tab appears; with more than three, labels past
		// the third are ignored.
		if(merchant.length > 2){
			Intent intent = new Intent(this, MerchantPhotoActivity.class);
			intent.putExtra("sort", "1");
			// Intent.toString does not print extra values, so the distinct action is what makes
			// each tab's string unique, and that string is the id used to look the child up below.
			intent.setAction("1");
			addTab(merchant[0], intent);
			
			intent = new Intent(this, MerchantPhotoActivity.class);
			intent.putExtra("sort", "2");
			intent.setAction("2");
			addTab(merchant[1], intent);
			
			intent = new Intent(this, MerchantPhotoActivity.class);
			intent.putExtra("sort", "3");
			intent.setAction("3");
			addTab(merchant[2], intent);
		}
		
		Intent intent = new Intent(this, MerchantPhotoActivity.class);
		intent.putExtra("sort", "4");
		intent.setAction("4");
		addTab(R.string.other, intent);
		
		// The title views must be initialised before mTextViewTitle is used on the next line.
		initTitle();
		mTextViewTitle.setText(R.string.merchant_photo);
		addImageButtonInTitleRight(R.drawable.navbar_icon_photo);
		
		// Called after every tab has been added, so the pager sees the full tab set.
		initViewPager();
		
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The cast holds because every tab launches MerchantPhotoActivity; the child of the
		// current page is found by its intent string.
		MerchantPhotoActivity gallery = (MerchantPhotoActivity)getLocalActivityManager().
				getActivity(getIntent(mViewPager.getCurrentItem()).toString());
		gallery.uploadPhoto();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MerchantPhotoActivity group = (MerchantPhotoActivity)getLocalActivityManager()
				.getActivity(getIntent(mViewPager.getCurrentItem()).toString());
		// The child can be null if the page's activity has not been created yet.
		if(group != null){
			group.activityResult(requestCode, resultCode, data);
		}
	}
}
