/*
 * Records a voice clip through the recording hooks of XHBaseActivity, plays it back, and uploads
 * it as the voice sign. While recording, the Runnable loop on mTextViewTime updates the elapsed
 * time and a level icon every 100 ms. During playback, mRunnablePlay, posted on mImageViewStatus,
 * shows the player position every 500 ms. Saving pushes HTTP_PostFile, and onEventRunEnd chains
 * its returned URL into HTTP_UploadVoice before finishing. Recording stops playback first, so the
 * two timer loops never write the time label together.
 */
package com.garbenor.xiangyu.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.FilePaths;
import com.garbenor.utils.FileHelper;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class VoiceSignActivity extends XHBaseActivity implements Runnable,MediaPlayer.OnCompletionListener,MediaPlayer.OnInfoListener,MediaPlayer.OnErrorListener{
	
	private TextView mTextViewTime;
	private TextView mTextViewRecord;
	private ImageView mImageViewRecordEffect;
	private ImageView mImageViewStatus;
	
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Reposts itself every 500 ms until playEnd or onDestroy removes it; if any call throws, the
	 * catch skips the repost and the loop ends.
	 */
	private Runnable mRunnablePlay = new Runnable() {
		@Override
		public void run() {
			try {
				mTextViewTime.setText(getTimeShow((long) (mMediaPlayer.getCurrentPosition() / 1000)));
				mImageViewStatus.postDelayed(mRunnablePlay, 500);
			} catch (Exception e) {
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.save);
		mTextViewTime = (TextView) findViewById(R.id.tvTime);
		mTextViewRecord = (TextView) findViewById(R.id.tvRecord);
		mImageViewRecordEffect = (ImageView) findViewById(R.id.ivEffect);
		mImageViewStatus = (ImageView) findViewById(R.id.ivStatus);
		
		// This click listener toggles playback; the recording itself is driven by the touch view
		// registered below.
		mImageViewRecordEffect.setOnClickListener(this);
		
		
		mTextViewTime.setText(getTimeShow(0));
    	registerTouchRecordView(mTextViewRecord);
    	
    	mMediaPlayer = new MediaPlayer();
	}
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Both timer loops are removed here so that neither runs against the released player or
    	// the views after destruction.
    	mTextViewTime.removeCallbacks(this);
    	mMediaPlayer.release();
    	mImageViewStatus.removeCallbacks(mRunnablePlay);
    }
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.voice_sign;
	}
	/**
	 * Formats whole seconds as mm:ss, padding to two digits; for example 5 gives "00:05", 45 gives
	 * "00:45", 125 gives minute 2 and seconds 5, so "02:05", and 600 gives "10:00".
	 */
	protected String getTimeShow(long time){
    	String strTime;
    	if (time < 10) {
    		strTime = "00:0" + time;
    	}else{
    		long minute = time / 60;
    		if(minute > 0){
    			//分钟
	    		long seconds = time % 60;
	    		if(minute > 9){
	    			strTime = minute + ":" + (seconds > 9 ? seconds : ("0"+seconds));
	    		}else{
	    			strTime = "0" + minute + ":" + (seconds > 9 ? seconds : ("0"+seconds));
	    		}
    		}else{
    			strTime = "00:"+time;
    		}
    	}
    	return strTime;
    }
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int iEventCode = event.getEventCode();
		if(iEventCode == XHEventCode.HTTP_PostFile){
			if (event.isSuccess()) {
				String strFileUrl = (String) event.getReturnParamAtIndex(0);
				// The first upload's returned URL becomes the parameter of the second request; on
				// failure nothing further happens and the screen stays open.
				pushEvent(XHEventCode.HTTP_UploadVoice, strFileUrl);
			}
		}else if(iEventCode == XHEventCode.HTTP_UploadVoice){
			if(event.isSuccess()){
				// This is the same URL pushed above, read back from the event's own parameters.
				String strFileUrl = (String) event.getParamAtIndex(0);
				// Pairs the cache file for that URL with the local recording path before closing
				// the screen.
				FileHelper.copyFile(FilePaths.getUrlFileCachePath(strFileUrl), mRecordPath);
				finish();
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivEffect) {
			if (mHasRecord) {
				// Stopping instead of pausing means the next tap resets the player and replays
				// from the start.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mImageViewStatus.setImageResource(R.drawable.home_btn_micp_play);
				} else {
					try {
						final String strPath = mRecordPath;
						// reset returns the player to its idle state, which setDataSource requires
						// after an earlier play, stop or completion.
						mMediaPlayer.reset();
						mMediaPlayer.setLooping(false);
						mMediaPlayer.setOnCompletionListener(this);
						mMediaPlayer.setOnErrorListener(this);
						mMediaPlayer.setOnInfoListener(this);
						
						mMediaPlayer.setDataSource(strPath);
						// prepare is synchronous, so start runs only after the file has been
						// opened; any failure is caught and the icon stays unchanged.
						mMediaPlayer.prepare();
						mMediaPlayer.start();
						
						mImageViewStatus.setImageResource(R.drawable.home_btn_micp_pause);
						mImageViewStatus.post(mRunnablePlay);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Back is ignored while a recording is in progress, so the user must stop it first.
		if(!isRecording()){
			super.onBackPressed();
		}
	}
	protected void playEnd(){
		mImageViewStatus.setImageResource(R.drawable.home_btn_micp_play);
		mImageViewStatus.removeCallbacks(mRunnablePlay);
	}
	@Override
	protected void onRecordStart(View view) {
		super.onRecordStart(view);
		// Playback is stopped and its timer removed so both loops never update mTextViewTime at
		// the same time.
		if(mMediaPlayer.isPlaying()){
			mMediaPlayer.stop();
		}
		mImageViewStatus.removeCallbacks(mRunnablePlay);
		mTextViewRecord.setBackgroundResource(R.drawable.home_btn_record_end);
        mTextViewRecord.setText(R.string.voice_end);
        mTextViewRecord.setTextColor(getResources().getColor(R.color.white));
        
        mImageViewRecordEffect.setImageResource(R.drawable.home_micp_2);
        mImageViewStatus.setImageResource(R.drawable.home_btn_micp_pause);
        mTextViewTime.postDelayed(this, 100);
	}
	@Override
	protected void onRecordStop(View view) {
		super.onRecordStop(view);
		mTextViewTime.removeCallbacks(this);
        mImageViewRecordEffect.setImageResource(R.drawable.home_micp_1);
        mTextViewRecord.setText(R.string.voice_record_new);
        mTextViewRecord.setBackgroundResource(R.drawable.home_btn_record_play);
        mTextViewRecord.setTextColor(getResources().getColor(R.color.normal_black));
        mImageViewStatus.setImageResource(R.drawable.home_btn_micp_play);
	}
	@Override
	public void run() {
		long lTime = SystemClock.uptimeMillis();
		mTextViewTime.setText(getTimeShow((lTime - getRecordStartTime()) / 1000));
		int vuSize = getCurrentVoiceSize();
		// Levels above 6 show the largest icon, 3 to 6 the middle one, and 2 or less the smallest.
		if(vuSize > 6){
			mImageViewRecordEffect.setImageResource(R.drawable.home_micp_4);
		}else if(vuSize > 2){
			mImageViewRecordEffect.setImageResource(R.drawable.home_micp_3);
		}else{
			mImageViewRecordEffect.setImageResource(R.drawable.home_micp_2);
		}
        mTextViewTime.postDelayed(this, 100);
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(mHasRecord){
			// Clips shorter than one second are rejected with a toast, and nothing is uploaded.
			if(getRecordTime() < 1000){
				mToastManager.show(R.string.toast_record_short);
			}else{
				pushEvent(XHEventCode.HTTP_PostFile,"3",mRecordPath);
			}
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playEnd();
		// Returning false makes MediaPlayer also call onCompletion, so playEnd runs again, which
		// has no further effect.
		return false;
	}
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		playEnd();
	}
}
