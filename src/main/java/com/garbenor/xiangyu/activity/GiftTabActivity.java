/*
 * Sets the common tab layout after BaseTabActivity's own creation, and adds nothing else.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;

import com.garbenor.xiangyu.R;

public class GiftTabActivity extends BaseTabActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_tab);
	}
	
}
