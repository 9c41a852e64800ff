/*
 * Shows either a web address or a raw HTML string in a WebView, chosen by the "loaddata" extra
 * that the static launch overloads put into the Intent. onInitAttribute takes the title from the
 * Intent and records whether one was given. When it is missing, the chrome client copies each
 * page's own title into the title bar. The view client keeps every link inside this WebView and
 * shows mViewLoad while a page loads. Back moves through the WebView history unless the "back"
 * extra asks to close directly.
 */
package com.garbenor.xiangyu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbenor.core.BaseActivity;
import com.garbenor.xiangyu.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends XHBaseActivity{
	
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_URL = "url";
	
	/**
	 * Holds a URL, or the HTML markup itself when the "loaddata" extra is true.
	 */
	protected String mUrl;
	protected boolean mHasTitle;
	/**
	 * When true, back closes the screen at once instead of stepping back through page history.
	 */
	protected boolean mDirectBack;
	
	protected WebView mWebView;
	protected View mViewLoad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		if(!getIntent().getBooleanExtra("loaddata", false)){
			// The refresh button is added only in URL mode; HTML passed as data gets no title-bar
			// button.
			addTextButtonInTitleRight(R.string.refresh);
		}
		mDirectBack = getIntent().getBooleanExtra("back", false);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		
		mViewLoad = findViewById(R.id.viewLoad);
		mViewLoad.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(mUrl)){
			if(getIntent().getBooleanExtra("loaddata", false)){
				// In data mode, mUrl is rendered as UTF-8 HTML text against a fixed base URL.
				mWebView.loadDataWithBaseURL("http://admin.example", mUrl,"text/html", "utf-8", "");
			}else{
				if(!mUrl.startsWith("http")){
					mUrl = "http://" + mUrl;
				}
				mWebView.loadUrl(mUrl);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_webview;
		ba.mAddBackButton = true;
		ba.mSetContentView = false;
		ba.mTitleText = getIntent().getStringExtra(EXTRA_TITLE);
		// When no title is given, mHasTitle stays false and the page title fills the title bar
		// later.
		mHasTitle = !TextUtils.isEmpty(ba.mTitleText);
	}
	public static void launch(Activity activity,String strUrl){
		launch(activity, strUrl, null);
	}
	public static void launch(Activity activity,String strUrl,String strTitle){
		launch(activity, strUrl, strTitle,false);
	}
	/**
	 * An empty or null URL starts nothing; an empty title is left out, so the page title is shown
	 * instead.
	 */
	public static void launch(Activity activity,String strUrl,String strTitle,boolean bLoadData){
		if(!TextUtils.isEmpty(strUrl)){
			Intent intent = new Intent(activity,WebViewActivity.class);
			if(!TextUtils.isEmpty(strTitle)){
				intent.putExtra(EXTRA_TITLE, strTitle);
			}
			intent.putExtra(EXTRA_URL, strUrl);
			intent.putExtra("loaddata", bLoadData);
			activity.startActivity(intent);
		}
	}
	/**
	 * Same as the four-argument form, but also sets the "back" extra; the other overloads leave it
	 * unset, so it reads as false.
	 */
	public static void launch(Activity activity,String strUrl,String strTitle,boolean bLoadData,boolean bDirectBack){
		if(!TextUtils.isEmpty(strUrl)){
			Intent intent = new Intent(activity,WebViewActivity.class);
			if(!TextUtils.isEmpty(strTitle)){
				intent.putExtra(EXTRA_TITLE, strTitle);
			}
			intent.putExtra(EXTRA_URL, strUrl);
			intent.putExtra("loaddata", bLoadData);
			intent.putExtra("back", bDirectBack);
			activity.startActivity(intent);
		}
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		mWebView.reload();
	}
	@Override
	public void onBackPressed() {
		if(mDirectBack){
			super.onBackPressed();
		}else{
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				super.onBackPressed();
			}
		}
	}
	protected void onBackPressedWeb(){
		finish();
	}
	@Override
	public void onClick(View v) {
		
	}
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(android.webkit.WebView view,
        		String title) {
            super.onReceivedTitle(view, title);
            if(!mHasTitle){
                mTextViewTitle.setText(title);
            }
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient(){
    	@Override
    	public boolean shouldOverrideKeyEvent(android.webkit.WebView view,
    			KeyEvent event) {
    		return super.shouldOverrideKeyEvent(view, event);
    	}
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Every link is loaded in this same WebView, and returning true stops the system from
    		// handing the link to another app.
    		mWebView.loadUrl(url);
    		return true;
    	}
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		// The loading view is visible only between onPageStarted and onPageFinished.
    		mViewLoad.setVisibility(View.GONE);
    	}
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		mViewLoad.setVisibility(View.VISIBLE);
    	}
    	@Override
    	public void onReceivedError(WebView view, int errorCode,
    			String description, String failingUrl) {
    	}
    };
}
