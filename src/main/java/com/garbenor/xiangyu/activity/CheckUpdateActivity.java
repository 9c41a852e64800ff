/*
 * An activity on the shared base class whose click handler does nothing.
 */
package com.garbenor.xiangyu.activity;

import android.view.View;

public class CheckUpdateActivity extends XHBaseActivity{

	@Override
	public void onClick(View view) {
		
	}

}
