/*
 * Provides a list view with a pull-down header whose photo grows taller as the header is pulled,
 * beside a refresh arrow, label and progress bar. onCreatePullDownView inflates the header, keeps
 * its parts and sizes the photo. init needs those parts, then sets the clamp range from the inner
 * view's rest padding and collapses the header. Every padding change passes through
 * setPullDownViewPaddingTop, which clamps it, may start a refresh, and hands the new and old
 * values to onPullDownHeightChanged. That method updates the label and arrow and adds the padding
 * change to the photo height.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.xiangyu.R;

public class ParallaxPullToRefreshListView extends PulldownableListView{

	private TextView mTextViewRefresh;
	private ImageView mImageViewArrow;
	private ProgressBar mProgressBarRefresh;
	private ImageView mImageView;
	
	/**
	 * True while the arrow is flipped to the release position; it keeps each flip from restarting
	 * on every padding change.
	 */
	private boolean mPullToRefresh;
	private RotateAnimation mRotateAnimationFlip;
	private RotateAnimation mRotateAnimationReverseFlip;
	private View mViewInfo;
    private View mView;
    /**
     * Shortest height the photo may have: two thirds of the screen width, e.g. 720 px on a 1080 px
     * wide screen.
     */
    private int mImageViewMinHeight;
    
    public ParallaxPullToRefreshListView(Context context){
        super(context);
        
        init();
    }
	
	public ParallaxPullToRefreshListView(Context context,AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	/**
	 * Relies on mView and mImageView from onCreatePullDownView; if they are null, the padding and
	 * layout-param reads throw a NullPointerException.
	 */
	private void init(){
		// Both flips turn the arrow half a turn about its centre in 250 ms and hold the end angle.
		mRotateAnimationFlip = new RotateAnimation(0f, -180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimationFlip.setDuration(250);
        mRotateAnimationFlip.setFillAfter(true);
        mRotateAnimationFlip.setFillEnabled(true);
        mRotateAnimationReverseFlip = new RotateAnimation(-180f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimationReverseFlip.setDuration(250);
        mRotateAnimationReverseFlip.setFillAfter(true);
        mRotateAnimationReverseFlip.setFillEnabled(true);

        setHorizontalScrollBarEnabled(false);
        setHeaderDividersEnabled(false);
        setCacheColorHint(Color.TRANSPARENT);//keep android OS from turning the background black on scrolling
        setSelector(new ColorDrawable(Color.TRANSPARENT));//keep android OS from turning the background horrid yellow on clicking

        // The header's inner view is the one that moves; padding changes are ignored for any other
        // pulled view.
        mPullDownView = mView;
        
        mPullDownViewPaddingTop = mPullDownView.getPaddingTop();
        // 默认轻微移动下拉效果
        int viewHeight = SystemUtils.dipToPixel(getContext(), 80);
        int viewHeightMax = viewHeight + getPullDownBeyondHeight();
        // With a rest padding of 0 and 80 dp = 160 px, the padding may go from -160 (collapsed) up
        // to 60 past rest.
        mPullDownViewPaddingTopMax = mPullDownViewPaddingTop + viewHeightMax - viewHeight;
        mPullDownViewPaddingTopMin = mPullDownViewPaddingTop - viewHeight;
        // Starts collapsed. This also runs onPullDownHeightChanged, which shrinks the photo by 160
        // before mImageViewMinHeight is known, so the height is set again just below.
        setPullDownViewPaddingTop(mPullDownViewPaddingTopMin);
        
        mImageViewMinHeight = XApplication.getScreenWidth() * 2 / 3;
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.height = mImageViewMinHeight;
        mImageView.setLayoutParams(lp);
	}
	
	@Override
    protected View onCreatePullDownView() {
	    
	    Context context = getContext();
	    
	    addHeaderView(new View(context));
	    
	    // Inflated without a parent; the photo's layout params come from its parent inside the
	    // layout.
	    View view = LayoutInflater.from(context).inflate(R.layout.groupdetail_header, null);
	    mViewInfo = view;
	    
	    mView = mViewInfo.findViewById(com.garbenor.library.R.id.view);
	    
	    mImageView = (ImageView) view.findViewById(R.id.ivPhoto);
	    ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
	    lp.height = XApplication.getScreenWidth() * 2 / 3;
	    mImageView.setLayoutParams(lp);

	    mProgressBarRefresh = (ProgressBar)view.findViewById(R.id.pbRefresh);
		mImageViewArrow = (ImageView)view.findViewById(R.id.ivPullArrow);
		mTextViewRefresh = (TextView)view.findViewById(R.id.tvRefresh);
		// Hidden until onStartRun shows it.
		mProgressBarRefresh.setVisibility(View.GONE);
		
		return view;
    }
	
	public View getViewInfo(){
	    return mViewInfo;
	}

    @Override
    protected int getPullDownBeyondHeight() {
        return 60;
    }

    @Override
    protected void onStartRun() {
        mProgressBarRefresh.setVisibility(View.VISIBLE);
        mTextViewRefresh.setText(getContext().getString(R.string.pull_refresh_refreshing));
        mImageViewArrow.clearAnimation();
        mImageViewArrow.setVisibility(View.GONE);
    }

    @Override
    protected void onEndRun() {
        mProgressBarRefresh.setVisibility(View.GONE);
        mImageViewArrow.setVisibility(View.VISIBLE);
        mPullToRefresh = false;
    }
    
    @Override
    protected void setPullDownViewPaddingTop(int nPadding){
        if (mPullDownView == mView) {
            if (nPadding > mPullDownViewPaddingTopMax) {
                nPadding = mPullDownViewPaddingTopMax;
            } else if (nPadding < mPullDownViewPaddingTopMin) {
                nPadding = mPullDownViewPaddingTopMin;
            }
            
            int nPaddingTopCur = mPullDownView.getPaddingTop();
            if (nPaddingTopCur != nPadding) {
                mPullDownView.setPadding(mPullDownView.getPaddingLeft(), nPadding, mPullDownView.getPaddingRight(), mPullDownView.getPaddingBottom());
                // A refresh starts only when no finger is down and the padding lands exactly on
                // the rest padding.
                if (!mIsTouching && mPullDownView.getPaddingTop() == mPullDownViewPaddingTop) {
                    mIsRunning = true;
                    onStartRun();
                    if (mOnPullDownListener != null) {
                        mOnPullDownListener.onStartRun(this);
                    }
                }
                // Called after the refresh check, so a refresh that has just started leaves the
                // label, arrow and photo as they are.
                onPullDownHeightChanged(nPadding,nPaddingTopCur);
            }
        }
    }
    
    @Override
    public void onPullDownHeightChanged(int nPaddingTop,int nPaddingTopOld){
        if (!mIsRunning) {
            if (nPaddingTop < mPullDownViewPaddingTop) {
                mTextViewRefresh.setText(getContext().getString(R.string.pull_refresh));
                if (mPullToRefresh) {
                    mImageViewArrow.clearAnimation();
                    mImageViewArrow.startAnimation(mRotateAnimationReverseFlip);
                    mPullToRefresh = false;
                }
            } else {
                mTextViewRefresh.setText(getContext().getString(R.string.pull_refresh_release_refresh));
                if (!mPullToRefresh) {
                    mPullToRefresh = true;
                    mImageViewArrow.clearAnimation();
                    mImageViewArrow.startAnimation(mRotateAnimationFlip);
                }
            }
            // Grows or shrinks the photo by the padding change, e.g. pulling from 0 to 60 takes
            // 720 px to 780; it never drops below mImageViewMinHeight.
            if(mImageView != null){
                ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
                lp.height += nPaddingTop - nPaddingTopOld;
                if(lp.height < mImageViewMinHeight){
                    lp.height = mImageViewMinHeight;
                }
                mImageView.setLayoutParams(lp);
            }
        }
    }
}
