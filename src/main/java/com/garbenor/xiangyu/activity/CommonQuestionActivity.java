/*
 * Shows the help page in a WebView with JavaScript on and file access off. A progress dialog stays
 * up until the page reports that it has finished loading.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbenor.core.BaseActivity;
import com.garbenor.xiangyu.R;

public class CommonQuestionActivity extends XHBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView wv = (WebView) findViewById(R.id.webView1);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAllowFileAccess(false);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.requestFocus();
		wv.loadUrl("http://admin.app.example/api/api.php?m=Set&a=help");
		
		showXProgressDialog();
		// This is the only place the dialog shown above is dismissed, once loading of a page
		// completes.
		wv.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissXProgressDialog();
			}
		});
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.common_question;
	}

	@Override
	public void onClick(View v) {
		
	}
	
}
