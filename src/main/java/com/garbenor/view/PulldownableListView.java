package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * A list whose first header (the pull-down view) is pulled open by dragging down at the top of
 * the list; its top padding follows the finger. When the finger is lifted past the base padding
 * the header settles on it and a run starts (onStartRun and the OnPullDownListener); endRun()
 * ends it and collapses the header. setCanRun(false) turns pulling and startRun() off.
 * Subclasses may give their own header through onCreatePullDownView, setting mPullDownView and
 * the padding limits after this constructor; the default header is a text with a spinner.
 */
public class PulldownableListView extends ListView{

	public static interface OnPullDownListener{
		public void onStartRun(PulldownableListView view);
	}

	private static final int DEFAULT_HEADER_HEIGHT_DIP = 60;

	protected View 					mPullDownView;
	protected int 					mPullDownViewPaddingTop;
	protected int 					mPullDownViewPaddingTopMin;
	protected int 					mPullDownViewPaddingTopMax;
	protected boolean 				mIsRunning;
	protected boolean 				mIsTouching;
	protected OnPullDownListener 	mOnPullDownListener;

	private boolean 				mCanRun = true;
	private float 					mLastY;
	private boolean 				mIsPulling;
	private int 					mSettleTarget;
	private ProgressBar 			mProgressBar;
	private TextView 				mTextView;

	private final Runnable 			mSettleRunnable = new Runnable() {
		@Override
		public void run() {
			int cur = mPullDownView.getPaddingTop();
			if(mIsTouching || cur == mSettleTarget){
				return;
			}
			int step = (mSettleTarget - cur) / 3;
			if(step == 0){
				step = mSettleTarget > cur ? 1 : -1;
			}
			setPullDownViewPaddingTop(cur + step);
			if(mPullDownView.getPaddingTop() != cur){
				postDelayed(this, 16);
			}
		}
	};

	public PulldownableListView(Context context) {
		super(context);
		init();
	}

	public PulldownableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		View header = onCreatePullDownView();
		addHeaderView(header);
		View v = header.findViewById(R.id.view);
		mPullDownView = v == null ? header : v;
		mPullDownViewPaddingTop = mPullDownView.getPaddingTop();
		int height = SystemUtils.dipToPixel(getContext(), DEFAULT_HEADER_HEIGHT_DIP);
		mPullDownViewPaddingTopMin = mPullDownViewPaddingTop - height;
		mPullDownViewPaddingTopMax = mPullDownViewPaddingTop + getPullDownBeyondHeight();
		mPullDownView.setPadding(mPullDownView.getPaddingLeft(), mPullDownViewPaddingTopMin,
				mPullDownView.getPaddingRight(), mPullDownView.getPaddingBottom());
	}

	public void setOnPullDownListener(OnPullDownListener listener){
		mOnPullDownListener = listener;
	}

	public void setCanRun(boolean bCanRun){
		mCanRun = bCanRun;
	}

	/**
	 * Opens the header and starts a run, as a release past the base padding does.
	 */
	public void startRun(){
		if(!mCanRun || mIsRunning){
			return;
		}
		removeCallbacks(mSettleRunnable);
		setSelection(0);
		setPullDownViewPaddingTop(mPullDownViewPaddingTop);
		if(!mIsRunning){
			notifyStartRun();
		}
	}

	/**
	 * Ends the run and collapses the header.
	 */
	public void endRun(){
		if(mIsRunning){
			mIsRunning = false;
			onEndRun();
		}
		settleTo(mPullDownViewPaddingTopMin);
	}

	protected View onCreatePullDownView(){
		View v = LayoutInflater.from(getContext()).inflate(R.layout.library_pulldown_header, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.libraryPulldownProgress);
		mTextView = (TextView) v.findViewById(R.id.libraryPulldownText);
		return v;
	}

	/**
	 * How far (pixels) the header can be pulled beyond its base padding.
	 */
	protected int getPullDownBeyondHeight(){
		return SystemUtils.dipToPixel(getContext(), 40);
	}

	protected void onStartRun(){
		if(mTextView != null){
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setText(R.string.library_pulldown_running);
		}
	}

	protected void onEndRun(){
		if(mTextView != null){
			mProgressBar.setVisibility(View.GONE);
			mTextView.setText(R.string.library_pulldown_pull);
		}
	}

	/**
	 * Sets the header's top padding, kept within the min and max; reaching the base padding with
	 * the finger up starts a run.
	 */
	protected void setPullDownViewPaddingTop(int nPadding){
		if(nPadding > mPullDownViewPaddingTopMax){
			nPadding = mPullDownViewPaddingTopMax;
		}else if(nPadding < mPullDownViewPaddingTopMin){
			nPadding = mPullDownViewPaddingTopMin;
		}
		int nPaddingTopCur = mPullDownView.getPaddingTop();
		if(nPaddingTopCur != nPadding){
			mPullDownView.setPadding(mPullDownView.getPaddingLeft(), nPadding,
					mPullDownView.getPaddingRight(), mPullDownView.getPaddingBottom());
			if(!mIsTouching && !mIsRunning && nPadding == mPullDownViewPaddingTop){
				notifyStartRun();
			}
			onPullDownHeightChanged(nPadding, nPaddingTopCur);
		}
	}

	public void onPullDownHeightChanged(int nPaddingTop, int nPaddingTopOld){
		if(mTextView != null && !mIsRunning){
			mTextView.setText(nPaddingTop < mPullDownViewPaddingTop ?
					R.string.library_pulldown_pull : R.string.library_pulldown_release);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			mIsTouching = true;
			mIsPulling = false;
			mLastY = ev.getY();
			removeCallbacks(mSettleRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			int dy = (int)((y - mLastY) / 2);
			if(dy != 0){
				mLastY = y;
			}
			if(mCanRun && !mIsRunning && isAtTop()){
				int cur = mPullDownView.getPaddingTop();
				if(dy > 0 || (mIsPulling && cur > mPullDownViewPaddingTopMin)){
					if(!mIsPulling){
						mIsPulling = true;
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
					setPullDownViewPaddingTop(cur + dy);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsTouching = false;
			if(mIsPulling){
				mIsPulling = false;
				settleTo(mPullDownView.getPaddingTop() >= mPullDownViewPaddingTop ?
						mPullDownViewPaddingTop : mPullDownViewPaddingTopMin);
				return true;
			}else if(!mIsRunning && mPullDownView.getPaddingTop() != mPullDownViewPaddingTopMin){
				settleTo(mSettleTarget);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop(){
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private void settleTo(int nPadding){
		removeCallbacks(mSettleRunnable);
		mSettleTarget = nPadding;
		if(mPullDownView.getPaddingTop() != nPadding){
			post(mSettleRunnable);
		}else if(nPadding == mPullDownViewPaddingTop && !mIsRunning){
			notifyStartRun();
		}
	}

	private void notifyStartRun(){
		mIsRunning = true;
		onStartRun();
		if(mOnPullDownListener != null){
			mOnPullDownListener.onStartRun(this);
		}
	}
}
