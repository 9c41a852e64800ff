/*
 * Builds an about screen whose four rows open outside apps through system intents (a web page, a
 * Weibo page, the phone dialer, a mail composer) and whose version label shows the app name
 * followed by the installed version name. onCreate fills the labels and registers this activity as
 * the click listener, onClick picks the intent by view id, and onInitAttribute supplies the title.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;

public class AboutActivity extends XHBaseActivity{
	
	/**
	 * These public static fields are mutable; the phone and mail values each feed both a row label
	 * and the intent built for that row, so a change updates both.
	 */
	public static String SUPPORT_PHONE	= "400-000-0000";
	public static String SUPPORT_MAIL	= "support@mail.example";
	public static String OFFICIAL_WEBSITE= "http://www.app.example";
	public static String OFFICIAL_WEIBO= "http://weibo.com/u/0000000000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This class never calls setContentView, so these lookups depend on the layout being in
		// place once super.onCreate returns.
		TextView tv1 = (TextView)findViewById(R.id.tv1);
		TextView tv2 = (TextView)findViewById(R.id.tv2);
		TextView tv3 = (TextView)findViewById(R.id.tv3);
		TextView tv4 = (TextView)findViewById(R.id.tv4);
		
		// tv1 and tv2 keep their layout text, while tv3 and tv4 get labels from format strings
		// with the phone number or mail address inserted.
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setText(getResources().getString(R.string.support_phone, SUPPORT_PHONE));
		tv3.setOnClickListener(this);
		tv4.setText(getResources().getString(R.string.support_email, SUPPORT_MAIL));
		tv4.setOnClickListener(this);
		((TextView)findViewById(R.id.tvVer)).setText(getString(R.string.app_name)+" "+SystemUtils.getVersionName(this));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.about_me;
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if(id == R.id.tv1){
						
			try {
				// If no app can handle the intent, startActivity throws ActivityNotFoundException,
				// which the catch turns into a toast with the exception message.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(OFFICIAL_WEBSITE));
				startActivity(browserIntent);
			} catch (Exception e) {
				mToastManager.show(e.getMessage());
			}			
			
		}else if(id == R.id.tv2){
			
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(OFFICIAL_WEIBO));
				startActivity(browserIntent);
			} catch (Exception e) {
				mToastManager.show(e.getMessage());
			}
			
		}else if(id == R.id.tv3){
			
			try {
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:"+SUPPORT_PHONE));
				startActivity(intent);
			} catch (Exception e) {
				mToastManager.show(e.getMessage());
			}
			
		}else if(id == R.id.tv4){
			
			try {
				Intent i = new Intent(Intent.ACTION_SEND);  
				// The message/rfc822 type limits the offered apps to mail clients, and EXTRA_EMAIL
				// must be a String array even for a single recipient.
				i.setType("message/rfc822") ;
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_MAIL});
				i.putExtra(Intent.EXTRA_SUBJECT, "test");  
				i.putExtra(Intent.EXTRA_TEXT, "content");
				// Unlike the other three rows, a failure here is dropped without a toast.
				startActivity(i);
			} catch (Exception e) {}
		}
	}
	
}
