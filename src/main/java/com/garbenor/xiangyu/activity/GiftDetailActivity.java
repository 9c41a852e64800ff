/*
 * Shows a gift's detail page. The id from the intent's "id" extra is posted by GetRunner, and the
 * response becomes a GiftDetail. Its picture, name, score and HTML description fill the injected
 * views and the WebView. The loaded detail is kept in mGift so the exchange button can pass it,
 * serialized in a Bundle with type "1", to GiftSignActivity. Touch handling moves focus into the
 * WebView on each press.
 */
package com.garbenor.xiangyu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.Gift;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailActivity extends XHBaseActivity implements Runnable{
	
	/**
	 * These fields are bound by FinalActivity.initInjectedView in init, which must run before any
	 * of them is used. The btnExchange click is routed to onClick by name.
	 */
	@ViewInject(id = R.id.tvName)
	TextView mTextViewName;
	@ViewInject(id = R.id.ivPic)
	ImageView mImageViewPic;
	@ViewInject(id = R.id.tvScore)
	TextView mTextViewScore;
	@ViewInject(id = R.id.wv)
	WebView mWebView;
	
	@ViewInject(id = R.id.btnExchange, click = "onClick")
	View mBtnExchange;
	
	/**
	 * Null until the detail request succeeds, and onClick ignores the exchange button until then.
	 */
	private GiftDetail mGift;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void init(){
		FinalActivity.initInjectedView(this);
		// JavaScript is enabled, zoom is off, and the page is fitted to the screen width through
		// wide viewport plus overview mode.
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		// The WebView is made unfocusable here, yet dispatchTouchEvent requests focus for it on
		// every ACTION_DOWN before the normal dispatch.
		mWebView.setFocusableInTouchMode(false);
		mWebView.setFocusable(false);
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetPhysicalDetail, new GetRunner());
		// The id is pushed as param 0, which is the index GetRunner reads.
		pushEvent(XHEventCode.HTTP_GetPhysicalDetail, getIntent().getStringExtra("id"));
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {    
			mWebView.requestFocus();    
			mWebView.requestFocusFromTouch();    
		}    
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.removeCallbacks(this);
	}
	
	protected WebViewClient mWebViewClient = new WebViewClient(){
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	};
	
	protected WebChromeClient mWebChromeClient = new WebChromeClient(){
		
	};
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.gift_detail;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_GetPhysicalDetail && event.isSuccess()){
			GiftDetail g = event.getReturnParamAtIndex(0);
			mGift = g;
			XApplication.setBitmapEx(mImageViewPic, g.getPic(), R.drawable.default_pic_126);
			mTextViewName.setText(g.getName());
			mTextViewScore.setText(new StringBuilder().append(g.getScore()).append(getString(R.string.score)).toString());
			// The HTML in info is rendered with a base URL, so relative links and images in it
			// resolve against the server host.
			mWebView.loadDataWithBaseURL("http://admin.giftshop.example", g.info, "text/html", "utf-8","");
		}
	}
	
	private static class GetRunner extends HttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String)event.getParamAtIndex(0);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("gid", id);
			JSONObject jo = doPost("http://admin.giftshop.example/api/api.php?m=Shop&a=realinfo", mapValues);
			// gid is added to the response before parsing so the resulting GiftDetail carries the
			// requested id.
			jo.put("gid", id);
			event.addReturnParam(new GiftDetail(jo));
			event.setSuccess(true);
		}
		
	}
	
	private static class GiftDetail extends Gift{
		private static final long serialVersionUID = 1L;
		
		String info;
	
		/**
		 * super(jo) parses the Gift fields. info is assigned only through JsonParseUtils.parse on
		 * this same object.
		 */
		public GiftDetail(JSONObject jo) throws JSONException {
			super(jo);
			JsonParseUtils.parse(jo, this);
		}
	}

	protected void checkHeight() {
	}
	
	@Override
	public void run() {
		checkHeight();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnExchange && mGift != null){
			Bundle b = new Bundle();
			// putSerializable stores the whole GiftDetail, including info, in the bundle.
			b.putSerializable("gift", mGift);
			b.putString("type", "1");
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GiftSignActivity.class, b);
		}
	}
}
