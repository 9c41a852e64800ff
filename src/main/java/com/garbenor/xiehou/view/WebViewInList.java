/*
 * WebView subclass that adds no behaviour; both constructors pass straight to WebView.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewInList extends WebView{

	public WebViewInList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public WebViewInList(Context context) {
		super(context);
	}

}
