/*
 * Base screen for the app's activities, adding push-to-talk voice recording, voice playback, a
 * toggled sub-title bar, result passing and dialog helpers on top of XBaseActivity. Recording runs
 * through the inner RecordTouchListener. registerTouchRecordView installs one on a view, and a
 * touch down prepares and starts a MediaRecorder writing to mRecordPath. Any action other than
 * down or move ends the take through stopRecord, which then calls onRecordStop. Subclasses
 * override onRecordCheck, onRecordStart and onRecordStop, and poll getCurrentVoiceSize,
 * getRecordTime and isRecording while a take runs; onPause and onDestroy end a running take, and
 * onDestroy also frees the recorder.
 */
package com.garbenor.xiangyu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

import java.io.File;
import java.io.FileNotFoundException;

@SuppressLint("NewApi")
public abstract class XHBaseActivity extends XBaseActivity implements View.OnClickListener{
	
	/**
	 * Set only by registerTitleRightViewShowSubTitle; it guards hideSubTitle and the title-right
	 * toggle, whose views stay null until that call.
	 */
	private boolean mIsRegisterTitleRightViewShowSubTitle;
	
	/**
	 * Pairs one MediaRecorder with a touch view; after every finished take the recorder is
	 * replaced by a fresh one, so reset() on the next press works on a new object.
	 */
	protected class RecordTouchListener implements View.OnTouchListener{

		protected long mStartTime;
		protected MediaRecorder mMediaRecorder;
		protected boolean mIsRecording;
		protected boolean mIsRecordSuccess;
		protected View mView;
		protected long mRecordTime;
		
		/**
		 * Chooses the file name by API level and makes sure its directory exists before any take;
		 * the path lives in the outer mRecordPath so subclasses can read the file after
		 * onRecordStop.
		 */
		public RecordTouchListener(){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				mRecordPath = SystemUtils.getExternalCachePath(XHBaseActivity.this)+File.separator+"voice.aac";
			}else{
				mRecordPath = SystemUtils.getExternalCachePath(XHBaseActivity.this)+File.separator+"voice.amr";
			}
			FileHelper.checkOrCreateDirectory(mRecordPath);
			mMediaRecorder = new MediaRecorder();
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns true only while a take runs, so the view keeps getting MOVE and UP for it; a
			// refused or failed DOWN returns false and the rest of the gesture goes elsewhere.
			boolean ret = false;
			final int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				// onRecordCheck lets a subclass veto the take; by default it always allows.
				if(onRecordCheck()){
					mView = v;
					// Cleared first so that a failure anywhere below leaves stopRecord with
					// nothing to stop.
					mIsRecordSuccess = false;
					try{
						// reset returns the recorder to its initial state, so the setters below
						// follow in this order: source, format, encoder, rate, file, then prepare
						// and start.
						mMediaRecorder.reset();
						mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD_MR1){
							mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); 
							mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						}else{
							mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); 
							mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT); 
						}
						mMediaRecorder.setAudioSamplingRate(8000); 
						mMediaRecorder.setOutputFile(mRecordPath);
						mMediaRecorder.prepare(); 
						mMediaRecorder.start();
						mIsRecording = true;
						onRecordStart(v);
						// The start time is taken after onRecordStart, so time spent in that
						// callback is not counted in mRecordTime.
						mStartTime = SystemClock.uptimeMillis();
						mIsRecordSuccess = true;
						
						// Stops a scrolling parent from taking over the gesture, which would send
						// CANCEL and end the take early.
						final ViewParent vp = v.getParent();
						if(vp!=null){
							vp.requestDisallowInterceptTouchEvent(true);
						}
						ret = true;
					}catch(Exception e){
						e.printStackTrace();
						ret = false;
						
						// A FileNotFoundException while external storage is unmounted gets the
						// no-sdcard toast; any other failure is only logged and the touch is not
						// consumed.
						if(e instanceof FileNotFoundException){
							if(!SystemUtils.isExternalStorageMounted()){
								mToastManager.show(R.string.toast_no_sdcard);
							}
						}
					}
				}
			}else if(action == MotionEvent.ACTION_MOVE){
				if(mIsRecordSuccess){
					ret = true;
				}
			}else{
				// UP, CANCEL and every other action end the take.
				stopRecord();
			}
			return ret;
		}
		
		/**
		 * Does nothing unless a take started; the flag is cleared at the end, so a second call
		 * from onPause or onDestroy does nothing.
		 */
		protected void stopRecord(){
			mIsRecording = false;
			if(mIsRecordSuccess){
				try{
					// stop throws when the take holds no data, e.g. on an immediate release; the
					// error is logged and the take still counts as finished.
					mMediaRecorder.stop();
				}catch(Exception e){
					e.printStackTrace();
				}
				// Example: start at 10000 ms uptime and stop at 13500 give mRecordTime 3500.
				mRecordTime = SystemClock.uptimeMillis()-mStartTime;
				
				mMediaRecorder.release();
				mMediaRecorder = new MediaRecorder();
				
				mIsRecordSuccess = false;
				// mHasRecord stays true from here on; nothing in this class clears it.
				mHasRecord = true;
				onRecordStop(mView);
			}
		}

		/**
		 * Frees the recorder for good, which is why onDestroy calls stopRecord before it.
		 */
		protected void release(){
			mMediaRecorder.release();
		}
	}
	
	/**
	 * Number of level steps that getCurrentVoiceSize can return, 0 through 10.
	 */
	private static final int MAX_VU_SIZE = 11;
	
	protected boolean mHasRecord;
	protected String mRecordPath;
	private RecordTouchListener mRecordTouchListener;
	private int mResultCode;
	/**
	 * Held by setXResult and read through the getters, apart from the platform's own activity
	 * result.
	 */
	private Intent mResultData;
	private View mViewSubTitle;
	private ImageView mViewTitleRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mDestroyWhenLoginActivityLaunch = false;
        
        if(mButtonBack!=null){
        	ImageView btnBack = (ImageView)mButtonBack;
        	// An "istop" extra swaps the back arrow for the menu icon; the button and its handler
        	// stay the same.
        	if(getIntent().getBooleanExtra("istop", false)){
        		btnBack.setImageResource(R.drawable.navbar_icon_menu);
        	}
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Ends any take before its recorder is released.
		if(mRecordTouchListener!=null){
			mRecordTouchListener.stopRecord();
			mRecordTouchListener.release();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// A take still running when the screen goes away is finished and reported through
		// onRecordStop.
		if(mRecordTouchListener!=null){
			mRecordTouchListener.stopRecord();
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		
		// Every subclass gets a back button, which onCreate and setBackButtonIcon then cast to
		// ImageView.
		attribute.mAddBackButton = true;
	}
	
	public void setXResult(int result,Intent data){
		mResultCode = result;
		mResultData = data;
	}
	
	public int getXResultCode(){
		return mResultCode;
	}
	
	public Intent getXResultData(){
		return mResultData;
	}
	
	public void onXActivityResult(int resultCode,int requestCode,Intent data){}
	
	protected void launchActivity(Class<?> cls,Bundle bundle){
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, cls,bundle);
	}
	
	/**
	 * Bundles the listener interfaces one object needs to follow a playback and its audio focus.
	 */
	public static interface PlayVoiceListenerWrapper extends MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnInfoListener,AudioManager.OnAudioFocusChangeListener{}
	
	/**
	 * Requests transient focus on the music stream, then prepares synchronously and starts the
	 * file; it returns the playing player, or null if setup threw. The caller owns the player, and
	 * this method does not abandon the focus it requested.
	 */
	protected MediaPlayer requestPlayVoice(String filePath,PlayVoiceListenerWrapper wrapper){
		MediaPlayer mp = new MediaPlayer();
		
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(wrapper, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
		mp.setLooping(false);
		mp.setOnCompletionListener(wrapper);
		mp.setOnErrorListener(wrapper);
		mp.setOnInfoListener(wrapper);
		try {
			mp.setDataSource(filePath);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			mp = null;
		}
		return mp;
	}
	
	protected void setBackButtonIcon(int resId){
		((ImageView)mButtonBack).setImageResource(resId);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		final int eventCode = event.getEventCode();
		// Once the main activity has launched, this screen closes; a fetched help URL opens in the
		// web view screen.
		if(eventCode == XHEventCode.MainActivityLaunched){
			finish();
		}else if(eventCode == XHEventCode.HTTP_GetHelpUrl){
			if(event.isSuccess()){
				String url = (String)event.getReturnParamAtIndex(0);
				WebViewActivity.launch(this, url);
			}
		}
		// The base handler runs after these cases.
		super.onEventRunEnd(event);
	}

	@Override
	protected void onHandleStringIdException(StringIdException e) {
		// Not enough gold shows a dialog whose positive button opens the score rules; every other
		// string id goes to the base handler.
		if(e.getStringId() == R.string.toast_gold_not_enough){
			showYesNoDialog(R.string.how_get_score, 
					R.string.cancel, 
					R.string.toast_gold_not_enough, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								launchActivity(ScoreRuleActivity.class, null);
							}
						}
					});
		}else{
			super.onHandleStringIdException(e);
		}
	}
	
	/**
	 * Each call replaces the stored listener, and only the stored one is stopped on pause and
	 * released on destroy.
	 */
	protected void registerTouchRecordView(View v){
		mRecordTouchListener = new RecordTouchListener();
		v.setOnTouchListener(mRecordTouchListener);
	}
	
	//点击更多显示搜索栏
	protected void registerTitleRightViewShowSearchView(){
		registerTitleRightViewShowSubTitle(R.id.viewSearch, true);
	}
	
	/**
	 * showSubTitle picks the initial state, either the "morer" icon with the view visible or the
	 * "more" icon with it hidden; onTitleRightButtonClicked then flips both together.
	 */
	protected void registerTitleRightViewShowSubTitle(int viewId,boolean showSubTitle){
		mViewSubTitle = findViewById(viewId);
		
		if(showSubTitle){
			mViewTitleRight = (ImageView)addImageButtonInTitleRight(R.drawable.navbar_icon_morer);
			mViewSubTitle.setVisibility(View.VISIBLE);
		}else{
			mViewTitleRight = (ImageView)addImageButtonInTitleRight(R.drawable.navbar_icon_more);
			mViewSubTitle.setVisibility(View.GONE);
		}
		mIsRegisterTitleRightViewShowSubTitle = true;
	}
	
	/**
	 * The help URL comes back in onEventRunEnd, which opens it.
	 */
	protected void requestOpenHelp(int type){
		pushEvent(XHEventCode.HTTP_GetHelpUrl,type);
	}
	
	protected void hideSubTitle(){
		if(mIsRegisterTitleRightViewShowSubTitle){
			mViewTitleRight.setImageResource(R.drawable.navbar_icon_more);
			mViewSubTitle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing until a title-right button has been added through
	 * registerTitleRightViewShowSubTitle.
	 */
	protected void hideTitleRightView(){
		if(mViewTitleRight!=null){
			mViewTitleRight.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(mIsRegisterTitleRightViewShowSubTitle){
			if(mViewSubTitle.getVisibility()==View.VISIBLE){
				mViewSubTitle.setVisibility(View.GONE);
				mViewTitleRight.setImageResource(R.drawable.navbar_icon_more);
			}else{
				mViewSubTitle.setVisibility(View.VISIBLE);
				mViewTitleRight.setImageResource(R.drawable.navbar_icon_morer);
			}
		}
	}
	
	/**
	 * Hooks around a take: onRecordCheck can veto it, onRecordStart runs once recording has begun,
	 * and onRecordStop runs after the file is finished.
	 */
	protected boolean onRecordCheck(){
		return true;
	}
	protected void onRecordStart(View view){}
	protected void onRecordStop(View view){}
	
	protected int getCurrentVoiceSize(){
		if(mRecordTouchListener!=null&&mRecordTouchListener.mMediaRecorder!=null){
			// Scales getMaxAmplitude, the peak since its previous call, into 0..10: 16384*11/32768
			// is 5 and 32767 gives 10; the clamp below caps the result at 10.
			final int size = mRecordTouchListener.mMediaRecorder.getMaxAmplitude()*MAX_VU_SIZE/0x8000;
			return size<MAX_VU_SIZE?size:(MAX_VU_SIZE-1);
		}else{
			return 0;
		}
	}
	
	/**
	 * These read the current listener's fields; with no listener registered they return 0 or
	 * false.
	 */
	protected long getRecordStartTime(){
		return mRecordTouchListener!=null?mRecordTouchListener.mStartTime:0;
	}
	
	protected long getRecordTime(){
		return mRecordTouchListener!=null?mRecordTouchListener.mRecordTime:0;
	}
	
	protected boolean isRecording(){
		return mRecordTouchListener!=null?mRecordTouchListener.mIsRecording:false;
	}
	
	protected String getFilePathFromUri(Uri uri){
		String path = null;
		// Content URIs are looked up in the MediaStore data column, and any other scheme uses the
		// URI path; a query with no row returns null.
		if(uri.getScheme().contains("content")){
			Cursor c = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if(c!=null&&c.moveToFirst()){
				int columnIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
				path = c.getString(columnIndex);
			}
		}else{
			path = uri.getPath();
		}
		return path;
	}
	
	public interface CallBack {
		public void onItemClick(DialogInterface dialog,int which);
	}
	
	protected void createListDialog(String[] menus,int titleId,final CallBack callBack){
		createListDialog(menus, getString(titleId), callBack);
	}
	
	/**
	 * Tapping an item hands its index to callBack; the cancel button only dismisses.
	 */
	protected void createListDialog(String[] menus,String title,final CallBack callBack){
		Dialog dialog = new AlertDialog.Builder(this.getDialogContext()).
				setItems(menus, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.onItemClick(dialog, which);
					}}).
				setTitle(title).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
}
