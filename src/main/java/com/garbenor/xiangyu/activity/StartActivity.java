/*
 * Shows the start screen for one second, then opens one next screen and closes itself: the guide
 * on first launch, otherwise the main screen when auto-login is on, or else login and register.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;

public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_start);
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("start", MODE_PRIVATE);
				// The flag defaults to true and is cleared before the guide opens, so only the
				// first launch sees it.
				if(sp.getBoolean("guide", true)){
					sp.edit().putBoolean("guide", false).commit();
					GuideActivity.launch(StartActivity.this);
					finish();
				}else{
					if(XHApplication.isAutoLogin()){
						MainActivity.launch(StartActivity.this);
					}else{
						LoginAndRegisterActivity.launch(StartActivity.this);
					}
					finish();
				}
			}
		}, 1000);
	}
}
