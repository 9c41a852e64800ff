/*
 * Settings screen for a screen lock. The checkbox mirrors LockActivity.isLockSet(), which is
 * re-read on every onResume. Checking the box or tapping reset calls LockActivity.launch(this,
 * true), and unchecking calls LockActivity.unLock(). The l1 block is visible only while the box is
 * checked. The title button runs Launch_Activity_IN_GROUP with UserServiceActivity.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class SetLockActivity extends XHBaseActivity implements CompoundButton.OnCheckedChangeListener{
	
	protected CheckBox mChk;
	protected TextView mTvReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addTextButtonInTitleRight(R.string.service);
		
		mChk = (CheckBox) findViewById(R.id.check);
		mChk.setOnCheckedChangeListener(this);
		
		mTvReset = (TextView) findViewById(R.id.reset);
		mTvReset.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-syncs after returning from LockActivity: if isLockSet() is false by then, a box the
		// user checked is turned back off.
		updateData();
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, 
				UserServiceActivity.class);
		super.onTitleRightButtonClicked(v);
	}
	
	private void updateData(){
		boolean bChk = LockActivity.isLockSet();
		// The checkbox is touched only when it differs from the stored state.
		if(bChk != mChk.isChecked()){
			// sync the checkbox without triggering onCheckedChanged
			mChk.setOnCheckedChangeListener(null);
			mChk.setChecked(bChk);
			mChk.setOnCheckedChangeListener(this);
		}
		
		updateView();
	}
	
	private void updateView(){
		if(mChk.isChecked()){
			findViewById(R.id.l1).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.l1).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mTvReset){
			setLock();
		}
	}
	
	private void setLock(){
		LockActivity.launch(this, true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			// l1 is not shown here; updateView runs through updateData on the next onResume.
			setLock();
		}else{
			// Unlocking takes effect at once, so the view is updated immediately.
			LockActivity.unLock();
			updateView();
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.set_screen_passwd;
	}
	
	/**
	 * Static entry that clears the lock without needing an instance of this screen.
	 */
	public static void ResetConfig(){
		LockActivity.unLock();
	}
}
