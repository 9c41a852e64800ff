/*
 * Shows one award's picture, name and HTML description on the gift-detail screen it inherits from
 * GiftDetailActivity. onCreate binds the inherited view fields, hides the exchange button and the
 * score, sets up the WebView and pushes an HTTP_GameAwardinfo request carrying the intent's "aid"
 * extra. onEventRunEnd fills the views once that event succeeds.
 */
package com.garbenor.xiangyu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AwardDetailActivity extends GiftDetailActivity {

	@ViewInject(id = R.id.giftdetail)
	TextView giftdetail;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the layout chosen in onInitAttribute is already in place
		// when the injected and looked-up ids are resolved.
		FinalActivity.initInjectedView(this);
		mImageViewPic = (ImageView) findViewById(R.id.ivPic);
		mTextViewName = (TextView) findViewById(R.id.tvName);
		mTextViewScore = (TextView) findViewById(R.id.tvScore);

		mBtnExchange = findViewById(R.id.btnExchange);
		mBtnExchange.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.wv);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// JavaScript is turned on so that scripts in the HTML description can run; the matching
		// lint warning is suppressed on onCreate.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(new WebChromeClient());

		// The result is not read here; it comes back through onEventRunEnd, which matches on this
		// event code.
		pushEvent(XHEventCode.HTTP_GameAwardinfo ,
				getIntent().getStringExtra("aid"));
		mTextViewScore.setVisibility(View.GONE);
		giftdetail.setText(R.string.game_awarddetailinfo);
		
	}

	/**
	 * Empty, so this class adds no setup of its own through init; all award data comes from the
	 * event pushed in onCreate.
	 */
	@Override
	protected void init() {
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Reuses the gift-detail layout, which must contain every id looked up in onCreate,
		// including giftdetail.
		ba.mActivityLayoutId = R.layout.activity_giftdetail;
		ba.mTitleTextStringId = R.string.game_awarddetailinfo;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_GameAwardinfo) {// 获取成就详情
			// On failure nothing is filled in, so the views keep their layout defaults.
			if (event.isSuccess()) {
				// 0: picture url, 1: name, 2: html description
				XApplication.setBitmapEx(mImageViewPic,
						(String) event.getReturnParamAtIndex(0),
						R.drawable.default_pic_126);
				mTextViewName.setText((String) event.getReturnParamAtIndex(1));

				// The description is loaded as HTML with a fixed base URL, so relative links and
				// resources in it resolve against that base; the history URL is left empty.
				mWebView.loadDataWithBaseURL("http://admin.example",
						(String) event.getReturnParamAtIndex(2), "text/html",
						"utf-8", "");
			}
		}
	}

}
