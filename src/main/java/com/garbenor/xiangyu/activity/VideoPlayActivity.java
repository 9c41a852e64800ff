/*
 * Full-screen player for the file or URL in the "path" extra. It starts playing at once and keeps
 * the seek bar in step by running itself as a Runnable about every second. That polling is stopped
 * on pause, drag, completion, error and destroy, and started again on prepare, drag release and
 * play. The loading view appears when XVideoView reports caching and is hidden on prepare or
 * error.
 */
package com.garbenor.xiangyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.garbenor.xiangyu.R;
import com.garbenor.xiehou.view.XVideoView;

public class VideoPlayActivity extends Activity 
				implements SeekBar.OnSeekBarChangeListener,Runnable,View.OnClickListener,MediaPlayer.OnCompletionListener, 
						MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener, XVideoView.OnBufferCacheListener{
	
	private SeekBar mSeekBar;
	private ImageView mBtnPlay;
	private VideoView mVideoView;
	private View mViewLoad;

	private String mVideoPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videoplay);
		mVideoPath = getIntent().getStringExtra("path");
		mVideoView = (VideoView)findViewById(R.id.vv);
		mSeekBar = (SeekBar)findViewById(R.id.sb);
		mBtnPlay = (ImageView)findViewById(R.id.btnPlay);
		mViewLoad = findViewById(R.id.pb);
		
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		((XVideoView)mVideoView).setOnBufferCacheListener(this);
		mVideoView.setVideoPath(mVideoPath);
		mVideoView.start();
		mSeekBar.setOnSeekBarChangeListener(this);
		// The first poll runs after one second; onPrepared posts another at once.
		mSeekBar.postDelayed(this, 1000);
		mBtnPlay.setOnClickListener(this);
		mBtnPlay.setImageResource(R.drawable.player_btn_pause);
		findViewById(R.id.ivDel).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
		mSeekBar.removeCallbacks(this);
	}
	
	public static void launch(Activity activity,String path){
		// An empty path opens nothing.
		if(!TextUtils.isEmpty(path)){
			Intent intent = new Intent(activity, VideoPlayActivity.class);
			intent.putExtra("path", path);
			activity.startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onResume does not restart playback, so after returning the user taps play.
		mVideoView.pause();
		mBtnPlay.setImageResource(R.drawable.player_btn_play);
		mSeekBar.removeCallbacks(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser){
			// Seek bar units are milliseconds, because run() sets them from getDuration and
			// getCurrentPosition.
			mVideoView.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Polling stops while dragging so that it does not move the thumb under the finger.
		mSeekBar.removeCallbacks(this);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mSeekBar.postDelayed(this, 1000);
	}

	@Override
	public void run() {
		// The max is set again on every tick because the duration may not be known before prepare.
		mSeekBar.setMax(mVideoView.getDuration());
		mSeekBar.setProgress(mVideoView.getCurrentPosition());	
		mSeekBar.postDelayed(this, 1000);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnPlay){
			if(mVideoView.isPlaying()){
				mVideoView.pause();
				mSeekBar.removeCallbacks(this);
				mBtnPlay.setImageResource(R.drawable.player_btn_play);
			}else{
				mVideoView.start();
				mSeekBar.postDelayed(this, 500);
				mBtnPlay.setImageResource(R.drawable.player_btn_pause);
			}
		}else if(id == R.id.ivDel){
			onBackPressed();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mSeekBar.removeCallbacks(this);
		// Fills the bar, since the last poll may have stopped short of the end.
		mSeekBar.setProgress(mSeekBar.getMax());
		mBtnPlay.setImageResource(R.drawable.player_btn_play);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mViewLoad.setVisibility(View.GONE);
		mSeekBar.post(VideoPlayActivity.this);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mViewLoad.setVisibility(View.GONE);
		mSeekBar.removeCallbacks(this);
		// Returning false leaves the error to VideoView's own default handling.
		return false;
	}

	@Override
	public void onCaching(XVideoView vv) {
		mViewLoad.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCacheBufferUpdate(int percentage) {
		
	}

}
