/*
 * Turns touch events on one button into a recording session. ACTION_DOWN starts MediaRecordManager
 * and shows the prompt, and ACTION_MOVE tracks whether the finger is above the button. ACTION_UP
 * or ACTION_CANCEL goes through processStopRecord, which discards or delivers the file. A
 * main-thread Handler drives the level updates, the one-minute limit and the delayed closing of
 * the prompt. Call onCreate before any touch and onDestroy when the screen goes; subclasses fill
 * in the empty protected hooks.
 */
package com.garbenor.core;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ViewAnimator;

import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;

import java.io.File;

/**
 * Press-and-hold voice recording on a "press to talk" button. While the button is held a prompt
 * (R.layout.recordprompt) shows the voice level; sliding the finger up off the button cancels,
 * releasing it ends the recording. A recording shorter than a second is dropped, one reaching
 * a minute is ended there. A finished recording goes to the OnRecordListener.
 */
public class RecordViewHelper implements View.OnTouchListener {

	public static interface OnRecordListener {
		void onRecordEnded(String filePath, long recordTimeMillis);
	}

	/** Records the microphone to an AMR file. */
	public static class MediaRecordManager {
		private MediaRecorder mRecorder;
		private long mStartTime;
		private long mRecordTime;
		private boolean mIsRecording;

		/**
		 * On any failure the recorder is released and false is returned, leaving the manager not
		 * recording.
		 */
		public boolean start(String path) {
			FileHelper.checkOrCreateDirectory(path);
			try {
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile(path);
				mRecorder.prepare();
				mRecorder.start();
				// The clock starts only after start() succeeds; uptimeMillis does not advance
				// during deep sleep.
				mStartTime = SystemClock.uptimeMillis();
				mIsRecording = true;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				release();
				return false;
			}
		}

		/** Returns the length of the recording in milliseconds. */
		public long stop() {
			// A second stop changes nothing and returns the length already measured.
			if (mIsRecording) {
				mRecordTime = SystemClock.uptimeMillis() - mStartTime;
				mIsRecording = false;
				try {
					// stop() can throw, for example when nothing was captured yet; the recorder is
					// released either way.
					mRecorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				release();
			}
			return mRecordTime;
		}

		/** Milliseconds recorded so far, or the length of the last recording. */
		public long getRecordTime() {
			return mIsRecording ? SystemClock.uptimeMillis() - mStartTime : mRecordTime;
		}

		/** The input level in decibels since the last call. */
		public double getDecibel() {
			int amplitude = 0;
			try {
				amplitude = mIsRecording ? mRecorder.getMaxAmplitude() : 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// getMaxAmplitude gives the peak since its last call, up to 32767. For example, 1000
			// gives 20 × 3 = 60 dB. Values of 0 or 1 give 0, which avoids the log of zero.
			return amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
		}

		private void release() {
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * Times in milliseconds: the shortest recording kept, the longest recording, the level refresh
	 * period and how long the prompt lingers.
	 */
	private static final long MIN_TIME = 1000;
	private static final long MAX_TIME = 60000;
	private static final long WAVE_INTERVAL = 100;
	private static final long PROMPT_HOLD_TIME = 1000;

	protected Handler mHandler = new Handler(Looper.getMainLooper());
	protected View mBtnPressTalk;
	protected PopupWindow mPopupWindowRecordPrompt;
	protected ImageView mImageViewRecordPromt;
	protected MediaRecordManager mMediaRecordManager = new MediaRecordManager();

	private OnRecordListener mOnRecordListener;
	private String mRecordPath;
	private boolean mIsRecording;
	private boolean mIsCancel;
	private boolean mIsExceed;

	/**
	 * Reposts itself every WAVE_INTERVAL until processStopRecord removes it.
	 */
	private final Runnable mRunnableWave = new Runnable() {
		@Override
		public void run() {
			updateRecordWave(mMediaRecordManager.getDecibel());
			mHandler.postDelayed(this, WAVE_INTERVAL);
		}
	};

	/**
	 * Posted MAX_TIME after a successful start, and removed when the recording stops earlier.
	 */
	private final Runnable mRunnableMaxTime = new Runnable() {
		@Override
		public void run() {
			onExceedMaxTime();
		}
	};

	private final Runnable mRunnableDismiss = new Runnable() {
		@Override
		public void run() {
			mPopupWindowRecordPrompt.dismiss();
		}
	};

	public void setOnRecordListener(OnRecordListener listener) {
		mOnRecordListener = listener;
	}

	public void onCreate(View btnPressTalk) {
		mBtnPressTalk = btnPressTalk;
		Context context = btnPressTalk.getContext();
		View prompt = LayoutInflater.from(context).inflate(R.layout.recordprompt, null);
		mImageViewRecordPromt = (ImageView) prompt.findViewById(R.id.iv);
		int size = SystemUtils.dipToPixel(context, 160);
		mPopupWindowRecordPrompt = new PopupWindow(prompt, size, size);
		// From here on, this helper receives every touch on the button.
		btnPressTalk.setOnTouchListener(this);
	}

	public void onDestroy() {
		if (mIsRecording) {
			// Marking the session cancelled makes processStopRecord delete the file and skip the
			// listener.
			mIsCancel = true;
			processStopRecord();
		}
		// Any pending delayed dismiss is dropped, then the prompt closes at once.
		mHandler.removeCallbacks(mRunnableDismiss);
		mPopupWindowRecordPrompt.dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			ViewParent parent = v.getParent();
			if (parent != null) {
				// Keeps a scrolling parent from taking over the gesture while the button is held.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			onRecordBtnStatusChanged(true);
			startRecord();
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (mIsRecording) {
				// Y is relative to the button, so a negative value means the finger is above its
				// top edge.
				boolean cancel = event.getY() < 0;
				if (cancel != mIsCancel) {
					mIsCancel = cancel;
					if (cancel) {
						// Only the change into cancel calls the hook; sliding back down clears the
						// flag without a call.
						onChangeCancelStatus();
					}
				}
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			onRecordBtnStatusChanged(false);
			// If the minute limit has already stopped the recording, the release only resets the
			// button state.
			if (mIsRecording) {
				processStopRecord();
			}
		}
		return true;
	}

	private void startRecord() {
		mIsCancel = false;
		mIsExceed = false;
		// Keeps a dismiss left over from the previous short or over-long recording from closing
		// this new prompt.
		mHandler.removeCallbacks(mRunnableDismiss);
		if (!mPopupWindowRecordPrompt.isShowing()) {
			mPopupWindowRecordPrompt.showAtLocation(mBtnPressTalk.getRootView(), Gravity.CENTER, 0, 0);
		}
		setRecordPromptDisplayChild(0);
		// Each session gets a new file under the cache voice folder, named by its start time in
		// milliseconds.
		mRecordPath = SystemUtils.getExternalCachePath(mBtnPressTalk.getContext()) + File.separator + "voice"
				+ File.separator + System.currentTimeMillis() + ".amr";
		mIsRecording = mMediaRecordManager.start(mRecordPath);
		if (mIsRecording) {
			setRecordPromptDisplayChild(1);
			mHandler.post(mRunnableWave);
			// The level updates and the time limit are posted only when the recorder really
			// started.
			mHandler.postDelayed(mRunnableMaxTime, MAX_TIME);
		}
		onStarted(mIsRecording);
	}

	/** A failed start closes the prompt. */
	public void onStarted(boolean success) {
		if (!success) {
			mPopupWindowRecordPrompt.dismiss();
		}
	}

	/** The recording is ended and kept; the prompt stays a moment. */
	public void onExceedMaxTime() {
		// Set before stopping, so processStopRecord keeps the prompt up for a moment instead of
		// closing it.
		mIsExceed = true;
		processStopRecord();
	}

	protected void onTalkShort() {
	}

	protected void onChangeCancelStatus() {
	}

	protected void processStopRecord() {
		// Guards against a second stop, for example ACTION_UP after the time limit has already
		// ended the session.
		if (!mIsRecording) {
			return;
		}
		mIsRecording = false;
		mHandler.removeCallbacks(mRunnableWave);
		mHandler.removeCallbacks(mRunnableMaxTime);
		// The length comes from the manager's clock; for example, a 600 ms hold falls under
		// MIN_TIME and its file is deleted.
		long time = mMediaRecordManager.stop();
		if (mIsCancel) {
			new File(mRecordPath).delete();
			mPopupWindowRecordPrompt.dismiss();
		} else if (time < MIN_TIME) {
			new File(mRecordPath).delete();
			onTalkShort();
			mHandler.postDelayed(mRunnableDismiss, PROMPT_HOLD_TIME);
		} else {
			if (mIsExceed) {
				// A recording ended by the time limit keeps the prompt up for PROMPT_HOLD_TIME,
				// while a normal release closes it at once.
				mHandler.postDelayed(mRunnableDismiss, PROMPT_HOLD_TIME);
			} else {
				mPopupWindowRecordPrompt.dismiss();
			}
			if (mOnRecordListener != null) {
				// Reached only with a kept file; cancelled and short recordings were deleted
				// above.
				mOnRecordListener.onRecordEnded(mRecordPath, time);
			}
		}
	}

	/** 0: the prompt while the recorder starts; 1: the voice level. */
	protected void setRecordPromptDisplayChild(int which) {
		((ViewAnimator) mImageViewRecordPromt.getParent()).setDisplayedChild(which);
	}

	protected void updateRecordWave(double decibel) {
	}

	protected void onRecordBtnStatusChanged(boolean pressedDown) {
	}
}
