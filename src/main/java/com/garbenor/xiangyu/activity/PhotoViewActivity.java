/*
 * XHBaseActivity subclass whose onClick override ignores every click.
 */
package com.garbenor.xiangyu.activity;

import android.view.View;

public class PhotoViewActivity extends XHBaseActivity{

	@Override
	public void onClick(View v) {
	}

}
