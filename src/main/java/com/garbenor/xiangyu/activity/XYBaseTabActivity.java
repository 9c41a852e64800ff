/*
 * Builds a tab activity whose tab strip starts hidden and is opened or closed by tapping the
 * centred title, with a back or menu icon on the left and an optional text button on the right.
 * onCreate inflates the layout, builds the title bar through initTitle, then listens for tab
 * changes. Each addTab starts a child activity that gets this activity's extras plus "hastitle"
 * set to false. Choosing a tab copies its label into the title and closes the strip, as does any
 * touch that starts more than 100dp below the top. A counted progress overlay is added to the
 * content on first show and is only hidden or shown after that.
 */
package com.garbenor.xiangyu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHBaseUIFactory;

public class XYBaseTabActivity extends BaseTabActivity 
			implements OnClickListener,OnTabChangeListener{

	protected View mViewBack,mViewTitleRight;
	protected ProgressDialog mProgressDialog;
	protected View mViewXProgressDialog;
	protected TextView mTextViewTitle;
	protected RelativeLayout mRelativeLayoutTitle;
	private boolean mIsXProgressAdded;
	protected boolean mIsXProgressDialogShowing;
	protected int mXProgressDialogShowCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_xytab);

		// Must follow setContentView, because initTitle looks up viewTitle in the inflated layout.
		initTitle();
		
		// Set after initTitle because onTabChanged writes to mTextViewTitle.
		getTabHost().setOnTabChangedListener(this);
	}
	
	protected void initTitle(){
		RelativeLayout viewTitle = (RelativeLayout) findViewById(R.id.viewTitle);
		mRelativeLayoutTitle = viewTitle;

		XHBaseUIFactory factory = new XHBaseUIFactory(this);

		mTextViewTitle = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_title, null);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		viewTitle.addView(mTextViewTitle,lp);
		
		// Adds 28dp to the title's existing left padding and leaves the other three sides
		// unchanged.
		int nPadding = SystemUtils.dipToPixel(this, 28);
		mTextViewTitle.setPadding(
				mTextViewTitle.getPaddingLeft() + nPadding, mTextViewTitle.getPaddingTop(),
				mTextViewTitle.getPaddingRight(), mTextViewTitle.getPaddingBottom());
		
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin = factory.getTitleBackButtonLeftMargin();
		lp.topMargin = factory.getTitleRightImageButtonTopMargin();
		ImageView ivBack = (ImageView)factory.createTitleBackButton();
		// The "istop" extra chooses the menu icon over the back icon and defaults to back when
		// absent; either icon calls onBackPressed when clicked.
		ivBack.setImageResource(getIntent().getBooleanExtra("istop", false)?R.drawable.navbar_icon_menu:R.drawable.navbar_icon_back);
		viewTitle.addView(ivBack,lp);
		mViewBack = ivBack;
		mViewBack.setOnClickListener(this);

		// The strip starts hidden with the down arrow; hideTabWidget and showTabWidget keep the
		// strip's visibility and the arrow direction in step.
		getTabWidget().setVisibility(View.GONE);
		mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_nav_arrow, 0);
		mTextViewTitle.setOnClickListener(this);
	}
	
	@Override
	protected void addTab(Class<?> clazz,int id_text, int id_icon) {
		TabHost tabHost = getTabHost();

		// The tag is the label's string resource id as decimal text; onTabChanged parses it back
		// into an int for setText, so tags must stay numeric resource ids.
		TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(id_text));
		TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_xytab, null);
		textView.setText(id_text);
		textView.setCompoundDrawablesWithIntrinsicBounds(0, id_icon, 0, 0);
		
		Intent intent = new Intent(this, clazz);
		Intent intentThis = getIntent();
		Bundle bundle = null;
		if (intentThis != null) {
			bundle = intentThis.getExtras();
		}
		// All of this activity's extras are copied so the child sees the same input; "hastitle" is
		// put afterwards, so it overrides any incoming value.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.putExtra("hastitle", false);
		tabSpec.setIndicator(textView).setContent(intent);
		
		tabHost.addTab(tabSpec);
	}
	
	@Override
	public void onClick(View v) {
		if(v == mViewBack){
			onBackPressed();
		}else if(v == mTextViewTitle){
			if(getTabWidget().getVisibility() == View.VISIBLE){
				hideTabWidget();
			}else{
				showTabWidget();
			}
		}else if(v == mViewTitleRight){
			onTitleRightButtonClicked(v);
		}
	}

	/**
	 * Empty hook for subclasses, reached only through the view stored by
	 * addTextButtonInTitleRight.
	 */
	protected void onTitleRightButtonClicked(View v){
		
	}

	protected void addTextButtonInTitleRight(int resId){
		// Does nothing until initTitle has set mRelativeLayoutTitle; each call adds another
		// button, and only the latest one is kept in mViewTitleRight.
		if(mRelativeLayoutTitle != null){
			XHBaseUIFactory factory = new XHBaseUIFactory(this);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.topMargin = factory.getTitleRightTextButtonTopMargin();
			lp.rightMargin = factory.getTitleRightTextButtonRightMargin();
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			View v = factory.createTitleRightTextButton(resId);
			mRelativeLayoutTitle.addView(v, lp);
			v.setOnClickListener(this);
			mViewTitleRight = v;
		}
	}
	
	protected void showXProgressDialog(){
		// The count goes up on every call, even while already showing, so each show needs a
		// matching dismiss: show, show, dismiss leaves the count at 1 and the overlay visible, and
		// a second dismiss reaches 0 and hides it.
		mXProgressDialogShowCount++;
		
		if(!mIsXProgressDialogShowing){
			if(mIsXProgressAdded){
				mViewXProgressDialog.setVisibility(View.VISIBLE);
				mIsXProgressDialogShowing = true;
			}else{
				XHBaseUIFactory factory = new XHBaseUIFactory(this);
				View v = factory.createXProgressDialog();
				int nSize = factory.getXProgressDialogSize();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(nSize, nSize);
				lp.gravity = Gravity.CENTER;
				// addContentView lays the square overlay, nSize pixels a side, over the existing
				// content, centred.
				addContentView(v, lp);
				mViewXProgressDialog = v;
				mIsXProgressDialogShowing = true;
				mIsXProgressAdded = true;
			}
		}
	}
	
	protected void dismissXProgressDialog(){
		// Calls made while nothing is showing leave the count untouched, so extra dismisses cannot
		// push it below zero.
		if(mIsXProgressDialogShowing){
			mXProgressDialogShowCount--;
			if(mXProgressDialogShowCount == 0){
				mViewXProgressDialog.setVisibility(View.GONE);
				mIsXProgressDialogShowing = false;
			}
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		int nId = Integer.parseInt(getTabHost().getCurrentTabTag());
		mTextViewTitle.setText(nId);
		hideTabWidget();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			// Only the first touch of a gesture is checked; a touch starting below 100dp closes
			// the strip, and the event is still dispatched as usual.
			int nThreshold = SystemUtils.dipToPixel(this, 100);
			if(ev.getY() > nThreshold){
				hideTabWidget();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	protected void showTabWidget(){
		getTabWidget().setVisibility(View.VISIBLE);
		mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_nav_arrow_up, 0);
	}
	
	protected void hideTabWidget(){
		getTabWidget().setVisibility(View.GONE);
		mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_nav_arrow, 0);
	}
}
