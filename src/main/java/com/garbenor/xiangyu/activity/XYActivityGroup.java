/*
 * An ActivityGroup base that builds a custom title bar (centered title, back button, optional
 * right button) and a counted progress overlay inside the window. initTitle must run after a
 * content view with R.id.viewTitle is set; the add-right-button methods do nothing while
 * mRelativeLayoutTitle is null. onClick sends back-button clicks to onBackPressed and right-button
 * clicks to onTitleRightButtonClicked. The overlay is added to the window on first show, then
 * reused, and hidden only when dismiss calls balance the show calls.
 */
package com.garbenor.xiangyu.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHBaseUIFactory;

public class XYActivityGroup extends ActivityGroup
							implements View.OnClickListener{

	public XYActivityGroup() {
		super();
	}
	public XYActivityGroup(boolean bSingleMode) {
		super(bSingleMode);
	}

	protected RelativeLayout 	mRelativeLayoutTitle;
	protected TextView 			mTextViewTitle;
	/**
	 * Only the latest right button is kept, so onClick routes clicks from that button alone.
	 */
	protected View 				mViewBack,mViewTitleRight;
	
	protected ProgressDialog	mProgressDialog;
	
	protected boolean 		mIsXProgressDialogShowing;
	/**
	 * Counts show calls that have not yet been dismissed.
	 */
	protected int 			mXProgressDialogShowCount;
	protected View 			mViewXProgressDialog;
	/**
	 * The overlay view is added once with addContentView and afterwards only has its visibility
	 * toggled.
	 */
	private boolean			mIsXProgressAdded;	
	
	protected void initTitle(){
		RelativeLayout title = (RelativeLayout)findViewById(R.id.viewTitle);
		mRelativeLayoutTitle = title;
		XHBaseUIFactory f = new XHBaseUIFactory(this);
		mTextViewTitle = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_title, null);
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.addView(mTextViewTitle, lpTitle);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		lp.leftMargin = f.getTitleBackButtonLeftMargin(); 
		lp.topMargin = f.getTitleRightImageButtonTopMargin();
		ImageView back = (ImageView) f.createTitleBackButton();
		// An "istop" extra set to true gives the menu icon; otherwise the back icon is used.
		back.setImageResource(getIntent().getBooleanExtra("istop", false) ? R.drawable.navbar_icon_menu : R.drawable.navbar_icon_back);
		title.addView(back, lp);
		this.mViewBack = back;
		
		mViewBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v == mViewBack){
			onBackPressed();
		}else if(v == mViewTitleRight){
			onTitleRightButtonClicked(v);
		}
	}
	
	/**
	 * Empty by default; subclasses override it to act on the right button.
	 */
	protected void onTitleRightButtonClicked(View v){
		
	}
	protected void addTextButtonInTitleRight(int textId){
		if(mRelativeLayoutTitle != null){
			XHBaseUIFactory f = new XHBaseUIFactory(this);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = f.getTitleRightTextButtonTopMargin();
			lp.rightMargin = f.getTitleRightTextButtonRightMargin();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			View v = f.createTitleRightTextButton(textId);
			mRelativeLayoutTitle.addView(v,lp);
			v.setOnClickListener(this);
			mViewTitleRight = v;
		}
	}
	/**
	 * Returns null when initTitle has not set up the title bar.
	 */
	protected View addImageButtonInTitleRight(int resId){
		if(mRelativeLayoutTitle != null){
			XHBaseUIFactory f = new XHBaseUIFactory(this);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = f.getTitleRightImageButtonTopMargin();
			lp.rightMargin = f.getTitleRightImageButtonRightMargin();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			View v = f.createTitleRightImageButton(resId);
			mRelativeLayoutTitle.addView(v,lp);
			v.setOnClickListener(this);
			mViewTitleRight = v;
			return v;
		}
		return null;
	}
	
	protected void showXProgressDialog(){
		// Counted even while already shown. Example: two shows followed by one dismiss leave it
		// visible; the second dismiss hides it.
		mXProgressDialogShowCount++;
		
		if(!mIsXProgressDialogShowing){
			if(mIsXProgressAdded){
				mViewXProgressDialog.setVisibility(View.VISIBLE);
				
				mIsXProgressDialogShowing = true;
			}else{
				XHBaseUIFactory factory = new XHBaseUIFactory(this);
				View layout = factory.createXProgressDialog();
				
				int size = factory.getXProgressDialogSize();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size,size);
				lp.gravity = Gravity.CENTER;
				
				addContentView(layout, lp);
				mViewXProgressDialog = layout;
				mIsXProgressDialogShowing = true;
				mIsXProgressAdded = true;
			}
		}
	}
	
	protected void dismissXProgressDialog(){
		if(mIsXProgressDialogShowing){
			// A dismiss while not showing changes nothing, the count included.
			if(--mXProgressDialogShowCount == 0){
				mViewXProgressDialog.setVisibility(View.GONE);
				mIsXProgressDialogShowing = false;
			}
		}
	}
}
