/*
 * Hosts three child screens (not submitted, submitted, passed) as pager tabs under one title bar.
 * The add button opens AddMerchantInfoActivity by firing an event instead of calling startActivity
 * directly.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class AddMerchantActivityEx extends XYViewPagerActivityGroup {
	
	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gifttab);
		
		initTitle();
		addImageButtonInTitleRight(R.drawable.contast_navbar_icon_add);
		mTextViewTitle.setText(R.string.add_merchant);
		
		// Tabs appear in the order they are added, and all of them must be added before
		// initViewPager runs.
		addTab(R.string.nosubmit, new Intent(this, NoSubmitActivity.class));
		addTab(R.string.submited, new Intent(this, SubmitedActivity.class));
		addTab(R.string.passed_check, new Intent(this, PassedActivity.class));
		initViewPager();
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		Bundle bundle = new Bundle();
		// The info screen receives an empty "id" string rather than no "id" extra at all.
		bundle.putString("id", "");
		launchActivity(AddMerchantInfoActivity.class, bundle);
	}
	
	protected void launchActivity(Class<?>c,Bundle b){
		// Launch_Activity_IN_GROUP passes the target class and bundle to whichever handler is
		// registered for that code, which opens the screen.
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, c,b);
	}
}
