/*
 * Shows a two-page pager with a gift page and a physical page. The physical tab label reads the
 * physical title followed by the selected type name in parentheses, then an arrow image showing
 * whether PhysicalActivity's type view is open. Tapping that label while its page is current opens
 * or closes the type view; otherwise the base class switches pages. When a page is selected, the
 * hosted PhysicalActivity is captured and registered so type changes update the label.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.garbenor.xiangyu.R;

public class XYGiftTabActivity extends XYViewPagerActivityGroup 
							implements PhysicalActivity.OnTypeChangeListener{

	protected PhysicalActivity mPhysicalActivity;
	protected TextView mTextViewPhysical;
	private String mTypeName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: addTab looks up viewTab in this layout, initViewPager needs the intents
		// already added, and onInitViewPagerFinish reads tab index 1.
		onSetContentView();
		onAddTab();

		initViewPager();
		onInitViewPagerFinish();
		
		// Set before the first updatePhysicalUI so the label shows "all" and not "null".
		mTypeName = getString(R.string.all);
		updatePhysicalUI(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onSetContentView(){
		setContentView(R.layout.activity_gifttab);
		initTitle();
	}
	
	protected void updatePhysicalUI(boolean bShow){
		mTextViewPhysical.setText(getString(R.string.physical)+"("+mTypeName+")");
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(mTextViewPhysical.getText());
		// The '#' is a placeholder that the ImageSpan draws over. With a label of length 6, the
		// span covers [6,7), exactly the appended character.
		ssb.append("#");

		Drawable drawable = getResources().getDrawable(bShow ? R.drawable.gift_arrow_up : R.drawable.gift_arrow_down);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		ssb.setSpan(span, mTextViewPhysical.getText().length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		mTextViewPhysical.setText(ssb);
	}
	
	protected void onAddTab(){
		addTab(R.string.gift, new Intent(this,GiftActivity.class));
		addTab(R.string.physical, new Intent(this,PhysicalActivity.class));
	}
	
	protected void onInitViewPagerFinish(){
		mTextViewTitle.setText(R.string.gift_title);
		mTextViewPhysical = getTabView(1);
		mTextViewPhysical.setText(getString(R.string.physical)+"("+getString(R.string.all)+")");
	}

	@Override
	public void onClick(View v) {
		if(v == mTextViewPhysical){
			// Toggles only when the physical page is already current; a first tap on it only
			// switches pages through super.onClick.
			if(isCurrentItem(v) && mPhysicalActivity != null){
				mPhysicalActivity.showTypeView(!mPhysicalActivity.isTypeViewShowing());
				updatePhysicalUI(mPhysicalActivity.isTypeViewShowing());
			}
		}
		super.onClick(v);
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		
		if(isCurrentItem(mTextViewPhysical)){
			// Looks up the child by the same intent.toString() key the group used to start it.
			// During initViewPager, mTextViewPhysical is still null, indexOf returns -1, and this
			// branch is skipped.
			mPhysicalActivity = (PhysicalActivity) getLocalActivityManager().getActivity(getIntent(mViewPager.getCurrentItem()).toString());
			// Null when the physical activity has not been started yet.
			if(mPhysicalActivity != null){
				mPhysicalActivity.setOnTypeChangeListener(this);
			}
		}
	}
	
	@Override
	public void onTypeChanged(String typeName) {
		mTypeName = typeName;
		// Safe to dereference because this listener is only registered on a non-null
		// mPhysicalActivity.
		updatePhysicalUI(mPhysicalActivity.isTypeViewShowing());
	}
}
