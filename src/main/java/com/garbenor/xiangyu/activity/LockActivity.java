/*
 * Pattern lock screen used both to set a lock pattern and to unlock with it, chosen by the boolean
 * set extra that launch always puts. In set mode the pattern must be drawn twice, the first time
 * with at least four cells, and it is then stored under set_screen_passwd. In unlock mode each
 * drawing is compared with that stored value. Unlock mode hides the title bar, ignores back and
 * offers a back-to-login button that logs out, so the screen closes only on a matching pattern or
 * a return to login.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventCode;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiehou.view.LockPatternView;

import java.util.List;

public class LockActivity extends XHBaseActivity implements LockPatternView.OnPatternListener{
	private LockPatternView mLockView;
	private boolean mbSetMode= false;
	
	private String mFirstpwd = null;
	private TextView mTextView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras must not be null here; both launch methods always set the extra.
		if(getIntent().getExtras().getBoolean("set")){
			mbSetMode = true;
			addTextButtonInTitleRight(R.string.service);	
			// mTextView exists only in set mode and is used only by the set-mode branch of
			// onPatternDetected.
			mTextView = (TextView)findViewById(R.id.text);
		}else{
			View v = findViewById(R.id.viewTitle);
			if(v!=null){
				v.setVisibility(View.GONE);
			}
			
			View back_to_login = findViewById(R.id.back_to_login);
			if(back_to_login!=null){
				back_to_login.setVisibility(View.VISIBLE);
				back_to_login.setOnClickListener(this);
			}
		}
		
		mLockView = (LockPatternView) findViewById(R.id.lock);
		mLockView.setOnPatternListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.set_screen_passwd;
	}
	
	public static void launch(Activity activity){
		launch(activity, false);
	}
	public static void launch(Activity activity,boolean bSet){
		Intent intent = new Intent(activity, LockActivity.class);
		intent.putExtra("set", bSet);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		Intent intent = new Intent(LockActivity.this,UserServiceActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored in unlock mode.
		if(mbSetMode){
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_to_login) {
			XHApplication.logout();
			
			LoginActivity.launch(this);
			mEventManager.runEvent(EventCode.LoginActivityLaunched);
			
			finish();
		}
	}
	
	@Override
	public void onPatternStart() {
		
	}

	@Override
	public void onPatternCleared() {
		
	}

	@Override
	public void onPatternCellAdded(List<com.garbenor.xiehou.view.LockPatternView.Cell> pattern) {
		
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		String pwd = LockPatternView.patternToString(pattern);
		if(mbSetMode){
			if(mFirstpwd!=null){
				// A second drawing that differs drops the first one, so the user starts again from
				// the first-drawing prompt.
				if(!mFirstpwd.equalsIgnoreCase(pwd)){
					mFirstpwd = null;
					mTextView.setText(R.string.please_draw_lock);
					mToastManager.show(R.string.two_lock_not_match);
					mLockView.clearPattern();
				}else{
					mToastManager.show(R.string.set_lock_success);
					XHSharedPreferenceDefine.setStringValue(this, "set_screen_passwd",pwd);
					finish();
				}
			}else{
				// A first drawing with fewer than four cells is rejected and not kept.
				if(pattern.size()<4){
					mToastManager.show(R.string.lock_least_4_point);
					mLockView.clearPattern();
				}else{
					mFirstpwd = pwd;
					mTextView.setText(R.string.please_draw_lock_again);
					mLockView.clearPattern();
				}
			}
			
		}else{
			String oldpwd = XHSharedPreferenceDefine.getStringValue(this, "set_screen_passwd");
			// Unlock uses an exact comparison, while set mode compares its two drawings ignoring
			// case.
			if(pwd.equals(oldpwd)){
				finish();
			}else{
				mToastManager.show(R.string.unlock_failed);
				mLockView.clearPattern();
			}
		}
	}
	
	public static boolean isLockSet(){
		// A null stored value and an empty one both count as no lock.
		String oldpwd = XHSharedPreferenceDefine.getStringValue("set_screen_passwd", null);
		return !TextUtils.isEmpty(oldpwd);
	}
	
	public static void unLock(){
		XHSharedPreferenceDefine.setStringValue("set_screen_passwd", null);
	}
}
