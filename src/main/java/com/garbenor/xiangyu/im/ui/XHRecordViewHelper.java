/*
 * Drives the voice-record prompt: the press-to-talk button's look, the prompt text, an animated
 * level meter on the prompt image, and a seconds counter. updateRecordWave sets a target drawable
 * level, and run() steps toward it every 200 ms. mIsChangingLevel stops a second chain from being
 * posted. mRunableUpdateTime refreshes the seconds label every 500 ms. onCreate must run first
 * because it binds the views and the dismiss listener. Dismissal, processStopRecord and onDestroy
 * remove the posted callbacks.
 */
package com.garbenor.xiangyu.im.ui;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.core.RecordViewHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;

public class XHRecordViewHelper extends RecordViewHelper implements Runnable,PopupWindow.OnDismissListener{
	
	private TextView mTextView;
	private TextView mTextViewTime;
	private TextView mTextViewRecord;
	
	/**
	 * True while a run() chain is scheduled on mHandler; cleared when the target is reached or the
	 * popup is dismissed.
	 */
	private boolean mIsChangingLevel = false;
	/**
	 * Set by onChangeCancelStatus so the next wave update restores the recording image and tip.
	 */
	private boolean mIsNeedUpdateImage;
	/**
	 * Scales decibel into a drawable level, whose range is 0 to 10000; for example decibel 30
	 * gives 166 * 30 = 4980.
	 */
	private static final int LEVEL = 166;
	private int mTargetLevel;
	
	@Override
	public void onCreate(View btnPressTalk) {
		super.onCreate(btnPressTalk);
		mTextView = (TextView) mPopupWindowRecordPrompt.getContentView().findViewById(R.id.tv);
		mTextViewTime = (TextView) mPopupWindowRecordPrompt.getContentView().findViewById(R.id.tvTime);
		mPopupWindowRecordPrompt.setOnDismissListener(this);
		
		// Assumes the press-to-talk button passed to onCreate is a TextView.
		mTextViewRecord = (TextView) mBtnPressTalk;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mHandler.removeCallbacks(this);
		mHandler.removeCallbacks(mRunableUpdateTime);
	}

	@Override
	protected void onTalkShort() {
		super.onTalkShort();
		
		mImageViewRecordPromt.setBackgroundDrawable(null);
		mTextView.setText(R.string.talk_short);
	}

	@Override
	public void onExceedMaxTime() {
		super.onExceedMaxTime();
		
		mTextView.setText(R.string.talk_long);
		mImageViewRecordPromt.setBackgroundDrawable(null);
	}

	@Override
	protected void updateRecordWave(double decibel) {
		mTargetLevel = (int)(LEVEL * decibel);
		// Posts only when no chain is running, so repeated wave updates just move the target.
		if(!mIsChangingLevel){
			mHandler.post(this);
		}
		if(mIsNeedUpdateImage){
			mImageViewRecordPromt.setBackgroundResource(R.drawable.chat_audio_1);
			mImageViewRecordPromt.setImageResource(R.drawable.clip_record);
			mTextView.setText(R.string.talk_cancel_tip);
			Drawable d = mImageViewRecordPromt.getDrawable();
			// Jumps the level to 500 below the target, for example 4480 for 4980, so run() then
			// animates the rest.
			d.setLevel(mTargetLevel - 500);
			mIsNeedUpdateImage = false;
		}
	}

	@Override
	public void onStarted(boolean bSuccess) {
		super.onStarted(bSuccess);
		if(bSuccess){
			mImageViewRecordPromt.setBackgroundResource(R.drawable.chat_audio_1);
			mImageViewRecordPromt.setImageResource(R.drawable.clip_record);
			mTextView.setText(R.string.talk_cancel_tip);
			// Setting the flag before posting keeps updateRecordWave from starting a second chain.
			mIsChangingLevel = true;
			mHandler.post(this);
			mHandler.post(mRunableUpdateTime);
		}
	}

	@Override
	protected void setRecordPromptDisplayChild(int nWhich) {
		super.setRecordPromptDisplayChild(nWhich);
		// Child 0 hides the prompt text; any other child shows it.
		if(nWhich == 0){
			mTextView.setVisibility(View.GONE);
		}else {
			mTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onChangeCancelStatus() {
		super.onChangeCancelStatus();
		
		mImageViewRecordPromt.setBackgroundDrawable(null);
		mTextView.setText(R.string.talk_cancel);
		mIsNeedUpdateImage = true;
	}

	@Override
	protected void processStopRecord() {
		// The level animation is removed before super stops recording, so it does not keep
		// reposting afterwards.
		mHandler.removeCallbacks(this);
		super.processStopRecord();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouch(v, event);
	}

	// Steps the prompt drawable's level towards the target level in random increments
	@Override
	public void run() {
		Drawable d = mImageViewRecordPromt.getDrawable();
		int curLevel = d.getLevel();
		if(curLevel != mTargetLevel){
			// The gap is capped at 1000, so one step is at most randomRange(100, 1000) whatever
			// the distance.
			int dis = Math.abs(mTargetLevel - curLevel);
			if(dis >= 1000){
				dis = 1000;
			}
			int change = SystemUtils.randomRange(100, dis);
			int level;
			if(mTargetLevel > curLevel){
				level = curLevel + change;
			}else {
				level = curLevel - change;
			}
			// The level is never set below 1000; for example current 1200, target 0 and change 300
			// gives 900, which is raised to 1000.
			if(level < 1000){
				level = 1000;
			}
			d.setLevel(level);
			// Reposts every 200 ms until the level equals the target.
			mHandler.postDelayed(this, 200);
		}else {
			// Clearing the flag lets the next updateRecordWave post a new chain.
			mIsChangingLevel = false;
		}
	}

	@Override
	public void onDismiss() {
		// Stops both repeating runnables and blanks the seconds label, so the next recording
		// starts from empty.
		mIsChangingLevel = false;
		mHandler.removeCallbacks(this);
		mHandler.removeCallbacks(mRunableUpdateTime);
		mTextViewTime.setText(null);
	}
	
	private Runnable mRunableUpdateTime = new Runnable() {
		
		@Override
		public void run() {
			// Integer division by 1000 gives whole seconds with a trailing quote, for example
			// 12345 becomes 12"; the runnable reposts itself until removed.
			mTextViewTime.setText(new StringBuilder().append(mMediaRecordManager.getRecordTime() / 1000).append("\"").toString());
			mHandler.postDelayed(mRunableUpdateTime, 500);
		}
	};

	@Override
	protected void onRecordBtnStatusChanged(boolean bPressDown) {
		// A pressed button shows the pressed drawable and release-to-end text; releasing restores
		// the normal drawable and start text.
		if(bPressDown){
			mTextViewRecord.setBackgroundResource(R.drawable.msg_bar_talk_p);
			mTextViewRecord.setText(R.string.talk_release_end);
		}else {
			mTextViewRecord.setBackgroundResource(R.drawable.msg_bar_talk);
			mTextViewRecord.setText(R.string.talk_start);
		}
	}
	
}
