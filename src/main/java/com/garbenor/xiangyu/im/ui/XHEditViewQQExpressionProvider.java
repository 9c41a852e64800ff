/*
 * Overrides createTabButton to return null, so this expression provider supplies no tab button
 * view.
 */
package com.garbenor.xiangyu.im.ui;

import android.content.Context;
import android.view.View;

import com.garbenor.im.ui.EditViewQQExpressionProvider;

public class XHEditViewQQExpressionProvider extends EditViewQQExpressionProvider{
	
	@Override
	public View createTabButton(Context context) {
		return null;
	}

}
