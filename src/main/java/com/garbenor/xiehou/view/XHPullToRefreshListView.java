/*
 * Pull-to-refresh list whose header holds a photo, an arrow, a progress bar and a prompt. Dragging
 * changes the top padding of one header view, and the photo stretches by the same amount.
 * setPullDownViewPaddingTop clamps that padding between a collapsed minimum and an overshoot
 * maximum. It starts a refresh when no touch is active and the padding sits at the rest value.
 * onPullDownHeightChanged swaps the prompt and flips the arrow as the padding crosses the rest
 * value, and onStartRun and onEndRun swap the arrow and the progress bar. The state in mIsRunning,
 * mIsTouching and the pull-down listener belongs to the base class.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.xiangyu.R;

public class XHPullToRefreshListView extends PulldownableListView{
	
	private ImageView mImageView;				//Header上方显示的图片
	private ProgressBar mProgressBarRefresh;	//下拉刷新 进度条
	private ImageView mImageViewArrow;			//下拉刷新 箭头
	private TextView mTextViewRefresh;			//下拉刷新 文字
	/**
	 * True once the arrow has flipped to the release state; it keeps each flip from restarting on
	 * every padding change.
	 */
	private boolean mPullToRefresh;				//下拉刷新 标志
	private View mView;							//HeaderView中随下拉改变padding的视图
	private View mViewInfo;//自定义头部
	
	private RotateAnimation mRotateAnimationFlip,mRotateAnimationReverseFlip;	//箭头动画
	
	/**
	 * Lower limit for the photo height while it stretches and shrinks.
	 */
	private int mImageViewMinHeight;	//图像最小高度
	
	public XHPullToRefreshListView(Context context) {
		super(context);
		init();
	}
	
	public XHPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		// 250 ms half-turn about the arrow's centre; fill-after keeps the arrow turned until the
		// reverse turn runs.
		mRotateAnimationFlip = new RotateAnimation(0, -180,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		mRotateAnimationFlip.setDuration(250);
		mRotateAnimationFlip.setFillAfter(true);
		mRotateAnimationFlip.setFillEnabled(true);
		
		mRotateAnimationReverseFlip = new RotateAnimation(-180,0, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimationReverseFlip.setDuration(250);
		mRotateAnimationReverseFlip.setFillAfter(true);
		mRotateAnimationReverseFlip.setFillEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setHeaderDividersEnabled(false);
		setCacheColorHint(0);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	
		//设置Header属性
		mPullDownView = mView;
		// Reads mView and mImageView, so onCreatePullDownView must already have set them; the
		// padding read here becomes the rest value P at which a refresh fires.
		mPullDownViewPaddingTop = mPullDownView.getPaddingTop();
		// With 80 dp at density 2 (160 px) and the 60 px overshoot, padding ranges from P-160
		// (collapsed, applied below) to P+60.
		int viewHeight = SystemUtils.dipToPixel(getContext(), 80);
		int viewHeightMax = viewHeight + getPullDownBeyondHeight();
		mPullDownViewPaddingTopMax = mPullDownViewPaddingTop + viewHeightMax - viewHeight;//最大下拉padding
		mPullDownViewPaddingTopMin = mPullDownViewPaddingTop - viewHeight;//收起时的padding
		setPullDownViewPaddingTop(mPullDownViewPaddingTopMin);
		
		// For example, a 1080 px wide screen gives a 720 px photo.
		mImageViewMinHeight = XApplication.getScreenWidth()*2/3;
		ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
		lp.height = mImageViewMinHeight;
		mImageView.setLayoutParams(lp);
	}
	
	public void setImageViewMinHeight(int height){
		mImageViewMinHeight = height;
		// During a refresh the new limit is only stored, and the current height is left as it is.
		if(!mIsRunning){
			ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
			lp.height = mImageViewMinHeight;
			mImageView.setLayoutParams(lp);
		}
	}
	
	@Override
	protected View onCreatePullDownView() {
		Context context = getContext();
		addHeaderView(new View(context));
		
		View root = LayoutInflater.from(context).inflate(R.layout.homepage_header, null);
		mViewInfo = root;
		// The padded view is looked up with a library resource id, not an app id.
		mView = root.findViewById(com.garbenor.library.R.id.view);
		
		
		mImageView = (ImageView) root.findViewById(R.id.ivPhoto);
		ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
		lp.height = XApplication.getScreenWidth()*2/3;
		mImageView.setLayoutParams(lp);
		mProgressBarRefresh = (ProgressBar) root.findViewById(R.id.pbRefresh);
		mImageViewArrow = (ImageView) root.findViewById(R.id.ivPullArrow);
		mTextViewRefresh = (TextView) root.findViewById(R.id.tvRefresh);
		
		//进度条隐藏
		mProgressBarRefresh.setVisibility(View.GONE);
		
		return root;
	}
	
	
	public View getViewInfo(){
		return mViewInfo;
	}
	
	@Override
	protected int getPullDownBeyondHeight() {
		// Raw pixels, not converted from dip like the 80 dp header height.
		return 60;
	}

	@Override
	protected void onStartRun() {
		//显示进度条
		mProgressBarRefresh.setVisibility(View.VISIBLE);
		//设置文字为正在刷新
		mTextViewRefresh.setText(getContext().getString(R.string.pull_refresh_refreshing));
		//箭头动画停止，并隐藏
		mImageViewArrow.clearAnimation();
		mImageViewArrow.setVisibility(View.GONE);
	}

	@Override
	protected void onEndRun() {
		//隐藏进度条
		mProgressBarRefresh.setVisibility(View.GONE);
		//显示箭头
		mImageViewArrow.setVisibility(View.VISIBLE);
		// The reset lets the next drag past P flip the arrow again.
		mPullToRefresh = false;
	}

	@Override
	protected void setPullDownViewPaddingTop(int nPadding) {
		
		// Padding requests for any other pull-down view are ignored.
		if(mPullDownView == mView){
			if(nPadding > mPullDownViewPaddingTopMax){
				nPadding = mPullDownViewPaddingTopMax;
			}else if(nPadding < mPullDownViewPaddingTopMin){
				nPadding = mPullDownViewPaddingTopMin;
			}
			int nPaddingTopCur = mPullDownView.getPaddingTop();
			// Equal padding skips all work, so repeated clamped values never restart the refresh
			// or notify the listener twice.
			if(nPaddingTopCur != nPadding){
				mPullDownView.setPadding(
						mPullDownView.getPaddingLeft(),
						nPadding, 
						mPullDownView.getPaddingRight(), 
						mPullDownView.getPaddingBottom());
				// A refresh starts only with no finger down and the padding exactly at P.
				if(!mIsTouching && mPullDownView.getPaddingTop() == mPullDownViewPaddingTop){
					mIsRunning = true;
					onStartRun();
					if(mOnPullDownListener != null){
						mOnPullDownListener.onStartRun(XHPullToRefreshListView.this);
					}
				}
				onPullDownHeightChanged(nPadding, nPaddingTopCur);
			}
		}
	}

	@Override
	public void onPullDownHeightChanged(int nPaddingTop, int nPaddingTopOld) {
		// During a refresh the text, arrow and photo size stay unchanged.
		if(!mIsRunning){
			// Below P the trigger point is not reached yet; at P or above, releasing refreshes.
			if(nPaddingTop < mPullDownViewPaddingTop){
				//文字为下拉刷新
				mTextViewRefresh.setText(getContext().getString(R.string.pull_refresh));
				
				if(mPullToRefresh){
					//箭头动画
					mImageViewArrow.clearAnimation();
					mImageViewArrow.startAnimation(mRotateAnimationReverseFlip);
					mPullToRefresh = false;
				}
			}else{
				mTextViewRefresh.setText(getContext().getString(R.string.pull_refresh_release_refresh));
				
				if(!mPullToRefresh){
					mPullToRefresh = true;
					//箭头动画
					mImageViewArrow.clearAnimation();
					mImageViewArrow.startAnimation(mRotateAnimationFlip);
				}
			}
			
			/***********设置图片大小，改变ImageView的高度*********/
			if(mImageView != null){
				ViewGroup.LayoutParams lp = mImageView.getLayoutParams();//图片属性
				// The photo follows the padding change: going from P-10 to P+20 adds 30 px, and
				// the height never drops below mImageViewMinHeight.
				lp.height += nPaddingTop - nPaddingTopOld;
				if(lp.height < mImageViewMinHeight){
					lp.height = mImageViewMinHeight;
				}
				mImageView.setLayoutParams(lp);//不断设置图片原始参数的大小
			}
		}
	}
}
