/*
 * Hosts three tabs in the shared tab layout, added in this order: hot photos, wealth and charm,
 * each with its own title string and icon.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;

import com.garbenor.xiangyu.R;

public class Hot_TabActivity extends BaseTabActivity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_common_tab);
		
		addTab(Hot_hotPhotoActivity.class, R.string.hot_hot_photos, R.drawable.select_tab_hot_hotphoto);
		addTab(Hot_WealthActivity.class, R.string.hot_wealth, R.drawable.selector_tab_hot_wealth);
		addTab(Hot_CharmActivity.class, R.string.hot_glamour, R.drawable.select_tab_ground_help);
		
	}
}
