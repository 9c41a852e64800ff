/*
 * Lets the user switch a daily quiet period on or off, pick its start and end hour on two wheels,
 * and choose one of three options (mDisturb 0 to 2) shown as rows tv1 to tv3. The period is stored
 * in preferences as a 24-bit hour mask under "set_no_disturb", with 0 meaning switched off.
 * parseTime and getNoDisturbTime turn the mask into begin and end hours, and saveLocal turns them
 * back. On start the stored values are shown, then HTTP_GetNoDisturbSet asks the server, and a
 * successful reply replaces both screen and preferences. Each user change is sent with
 * HTTP_SetNoDisturbSet as open flag, begin, end and row; switch and hour changes are also saved
 * locally.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.httprunner.NoDisturbSetRunner;

import java.util.Locale;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SetNoDisturbActivity extends XHBaseActivity implements CompoundButton.OnCheckedChangeListener{

	// bit i set means hour i lies inside the no-disturb period (default 22:00 - 7:00)
	private static int DEFAULT_TIME_MASK = (1<<23 | 1<<22|1<<0|1<<1|1<<2|1<<3|1<<4|1<<5|1<<6);
	/**
	 * Hours that getNoDisturbTime falls back to when decoding finds no boundary; they match
	 * DEFAULT_TIME_MASK.
	 */
	private static int DEFAULT_TIME_BEGIN = 22;
	private static int DEFAULT_TIME_END = 7;
	
	/**
	 * The end hour is the first hour outside the period, and begin >= end means the period runs
	 * past midnight: 22 and 7 cover 22:00 to 6:59 the next day.
	 */
	private int mBeginTime = DEFAULT_TIME_BEGIN;
	private int mEndTime = DEFAULT_TIME_END;
	/**
	 * 0, 1 or 2 marks tv1, tv2 or tv3; any other value leaves the row marks untouched.
	 */
	private int mDisturb = 2;
	
	/**
	 * Bit i set means hour i is quiet; a stored 0 stands for switched off and is replaced by
	 * DEFAULT_TIME_MASK on start.
	 */
	protected int mTimeMask;
	/**
	 * Mirrors mChk; onCheckedChanged compares against it, so setting the box to the state it
	 * already holds sends nothing.
	 */
	private boolean mOpenTime = false;
	protected TextView mTime;
	protected CheckBox mChk;
	protected TextView mTv1,mTv2,mTv3;
	protected WheelView wv1,wv2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the "help" button that onTitleRightButtonClicked answers
		addTextButtonInTitleRight(R.string.service);
		
		mTimeMask = XHSharedPreferenceDefine.getIntValue(this, "set_no_disturb");
		
		mTime = (TextView)findViewById(R.id.time);
		mTime.setOnClickListener(this);
		
		mChk = (CheckBox)findViewById(R.id.check);
		// The box gets its state before the listener is attached below, so restoring it triggers
		// no save.
		if ( mTimeMask == 0 ){
			mOpenTime = false;
			mChk.setChecked(false);
			mTimeMask = DEFAULT_TIME_MASK;
		}else{			
			mOpenTime = true;
			mChk.setChecked(true);
		}
		mChk.setOnCheckedChangeListener(this);
		
		parseTime();
		setTimeText();
		
		InitWheel();
		
		mTv1 = (TextView)findViewById(R.id.tv1);
		mTv2 = (TextView)findViewById(R.id.tv2);
		mTv3 = (TextView)findViewById(R.id.tv3);
		
		mTv1.setOnClickListener(this);
		mTv2.setOnClickListener(this);
		mTv3.setOnClickListener(this);
		
		// Read only after the three rows are found, because onDisturbPersonChanged draws on them.
		mDisturb = XHSharedPreferenceDefine.getIntValue(this, "set_no_disturb_member");
		onDisturbPersonChanged();
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetNoDisturbSet, new NoDisturbSetRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_SetNoDisturbSet, new NoDisturbSetRunner());
		addAndManageEventListener(XHEventCode.HTTP_GetNoDisturbSet);
		addAndManageEventListener(XHEventCode.HTTP_SetNoDisturbSet);
		// The reply arrives in onEventRunEnd and replaces the values just loaded from preferences.
		pushEvent(XHEventCode.HTTP_GetNoDisturbSet);
	}
	
	/**
	 * Both wheels share one list of 24 labels, so a wheel position equals its hour: item 7 reads
	 * "7:00".
	 */
	private void InitWheel(){
		String[] s = new String[24];
		for ( int i = 0 ; i < 24 ; i++ ){
			s[i] = String.format(Locale.getDefault(), "%d:00", i);
		}		
		
		wv1 = (WheelView)findViewById(R.id.wv1);
		wv1.setViewAdapter(new ArrayWheelAdapter<String>(this, s));
		
		wv2 = (WheelView)findViewById(R.id.wv2);
		wv2.setViewAdapter(new ArrayWheelAdapter<String>(this, s));
		
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		
		UpdateWheelData();
	}
	
	private void UpdateWheelData(){
		wv1.setCurrentItem(mBeginTime);
		wv2.setCurrentItem(mEndTime);
	}
	
	/**
	 * When begin is not before end, the end is labelled as the next day: 22 and 7 give the
	 * everyday label with 22:00, then the tomorrow label with 7:00. Equal hours, such as 0 and 0,
	 * also take the next-day form.
	 */
	private void setTimeText(){
		String text;
		if (mBeginTime >= mEndTime){
			text = String.format(Locale.getDefault(), "%s %d:00 - %s %d:00", getResources().getString(R.string.everyday),mBeginTime,getResources().getString(R.string.tomorrow),mEndTime);			
		}else{
			text = String.format(Locale.getDefault(), "%s %d:00 - %s %d:00", getResources().getString(R.string.everyday),mBeginTime,getResources().getString(R.string.everyday),mEndTime);
		}
		mTime.setText(text);
	}
	
	/**
	 * Decodes mTimeMask into the two hours. The period counts as crossing midnight when bits 23
	 * and 0 are both set. In that case, end is the first clear bit counting up from hour 1, and
	 * begin is one past the highest clear bit counting down from 23. For the default mask, bit 7
	 * is the first clear bit and bit 21 the highest, giving 22 and 7.
	 */
	private void parseTime(){
		boolean overday = ((mTimeMask & 1<<23) != 0 && (mTimeMask&1) != 0);
		
		int i;
		if ( overday ){
			for ( i = 1 ; i < 24 ; i++ ){
				if ( (mTimeMask&(1<<i)) == 0 ){
					mEndTime = i;
					break;
				}
			}
			// Every bit set means the whole day; it is shown as 0 to 0, which saveLocal encodes
			// back to all 24 bits.
			if ( i >= 24){
				mBeginTime = 0;
				mEndTime = 0;
			}else{			
				for 	( i = 23 ;  i >= mEndTime ; i-- ){
					if ( (mTimeMask&(1<<i)) == 0){
						mBeginTime = i+1;
						break;
					}
				}
			}
		}else{
			// Otherwise only the lowest run of set bits counts: begin is its first bit and end the
			// first clear bit after it, so bits 9 to 17 give 9 and 18.
			for ( i = 0 ; i < 24 ; i++ ){
				if ((mTimeMask&(1<<i) )!= 0 ){
					mBeginTime = i;
					break;
				}
			}			
			for ( i = i + 1 ; i <= 24 ; i++ ){
				if ((mTimeMask&(1<<i))==0){
					mEndTime = i;
					break;
				}
			}
		}
	}
	
	/**
	 * Same decoding as parseTime, reading the stored mask without an activity instance and
	 * returning {begin, end}. A stored 0 decodes as the default 22 to 7 period, so the result
	 * alone does not show whether the period is on.
	 */
	public static int[] getNoDisturbTime(){
		int timemask = XHSharedPreferenceDefine.getIntValue(XApplication.getApplication(), "set_no_disturb");
		if ( timemask == 0 ){
			timemask = DEFAULT_TIME_MASK;
		}
		
		
		int begin = DEFAULT_TIME_BEGIN;
		int end = DEFAULT_TIME_END;
		
		boolean overday = ((timemask & 1<<23) != 0 && (timemask&1) != 0);
		
		if ( overday ){
			int i;
			for ( i = 1 ; i < 24 ; i++ ){
				if ( ((1<<i)&timemask) == 0 ){
					end = i;
					break;
				}
			}
			if ( i >= 24){
				begin = 0;
				end = 0;
			}else{			
				for 	( i = 23 ;  i >= end ; i-- ){
					if ( ((1<<i)&timemask) == 0){
						begin = i+1;
						break;
					}
				}
			}
		}else{
			int i;
			for ( i = 0 ; i < 24 ; i++ ){
				if ( (((1<<i)&timemask) )!= 0 ){
					begin = i;
					break;
				}
			}			
			for ( i = i + 1 ; i <= 24 ; i++ ){
				if ( ((1<<i)&timemask)==0){
					end = i;
					break;
				}
			}
		}
		
		return new int[]{begin,end};
	}
	
	/**
	 * Encodes the hours back into the mask and stores it together with the row choice; when
	 * switched off it stores 0, so the chosen hours are not kept locally.
	 */
	private void saveLocal(){
		if ( mOpenTime ){
			// Bits begin to end-1: 9 and 18 give (1<<18)-(1<<9), hours 9 to 17. Equal hours take
			// the wrapping branch and set all 24 bits, and 22 and 7 give bits 22, 23 and 0 to 6,
			// which is DEFAULT_TIME_MASK.
			if (mBeginTime < mEndTime){
				mTimeMask = (1<<(mEndTime)) - (1 <<mBeginTime);
			}else{
				// period wraps past midnight: hours begin..23 plus 0..end-1
				mTimeMask = (1<<(24)) - (1 <<mBeginTime) + ( 1<<(mEndTime)) - 1;
			}
		}else{
			mTimeMask = 0;
		}
		XHSharedPreferenceDefine.setIntValue(this, "set_no_disturb", mTimeMask);
		XHSharedPreferenceDefine.setIntValue(this, "set_no_disturb_member", mDisturb);
	}
	
	private void saveToServer(){
		// Sends the switch as 1 or 0 with begin, end and row, without a progress indicator;
		// onEventRunEnd does not handle the reply.
		pushEventNoProgress(XHEventCode.HTTP_SetNoDisturbSet, mOpenTime?1:0,mBeginTime,mEndTime,mDisturb);
	}
	
	/**
	 * Puts the check drawable on the chosen row and clears it from the other two.
	 */
	protected void onDisturbPersonChanged(){
		if ( mDisturb == 0 ){
			mTv1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.right_btn_black), null);
			mTv2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mTv3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else if ( mDisturb == 1 ){
			mTv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.right_btn_black), null);
			mTv1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mTv3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else if ( mDisturb == 2 ){
			mTv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.right_btn_black), null);
			mTv1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mTv2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
	
	/**
	 * Swaps the summary panel l1 for the wheel panel l2; resetting the wheels on open drops
	 * positions left over from a cancelled edit.
	 */
	protected void ChangeView(boolean show_time_select){
		final View l1 = findViewById(R.id.l1),l2=findViewById(R.id.l2);
		if ( show_time_select ){
			l1.setVisibility(View.GONE);
			l2.setVisibility(View.VISIBLE);
			UpdateWheelData();
		}else{			
			l1.setVisibility(View.VISIBLE);
			l2.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if 		( id == R.id.time){
			ChangeView(true);
		}else if ( id == R.id.cancel){
			ChangeView(false);
		}else if ( id == R.id.ok ){
			// Hours are taken from the wheels only on OK, then shown, stored and sent in that
			// order.
			mBeginTime = wv1.getCurrentItem();
			mEndTime = wv2.getCurrentItem();
			ChangeView(false);
			setTimeText();
			saveLocal();
			saveToServer();
		}else if ( id == R.id.tv1){
			// A tap on the row already chosen sends nothing. A new row choice is sent to the
			// server, but it reaches preferences only with the next saveLocal.
			if ( mDisturb != 0 ){
				mDisturb = 0;
				onDisturbPersonChanged();
				saveToServer();
			}
		}else if ( id == R.id.tv2){
			if ( mDisturb != 1 ){
				mDisturb = 1;
				onDisturbPersonChanged();
				saveToServer();
			}
		}else if ( id == R.id.tv3 ){
			if ( mDisturb != 2 ){
				mDisturb = 2;
				onDisturbPersonChanged();
				saveToServer();
			}
		}		
	}
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		// Reply order is switch flag (1 means on), begin hour, end hour, row.
		if ( evt.getEventCode() == XHEventCode.HTTP_GetNoDisturbSet){
			if ( evt.isSuccess() ){
				int opentime = (Integer)evt.getReturnParamAtIndex(0);
				mOpenTime = opentime == 1;
				
				mBeginTime = (Integer)evt.getReturnParamAtIndex(1);
				mEndTime = (Integer)evt.getReturnParamAtIndex(2);
				mDisturb = (Integer)evt.getReturnParamAtIndex(3);
				
				// The listener is attached by now, but mOpenTime already equals the new state, so
				// onCheckedChanged sends nothing back.
				mChk.setChecked(mOpenTime);onDisturbPersonChanged();
				setTimeText();
				// Stores the server values so that getNoDisturbTime and the next start see them.
				saveLocal();
			}
		}
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.set_no_distrub;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View rightButton) {
		// The title button opens UserServiceActivity through the event manager.
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, UserServiceActivity.class);
		super.onTitleRightButtonClicked(rightButton);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if ( buttonView == mChk ){
			if ( mOpenTime != isChecked ){
				mOpenTime = isChecked;
				saveLocal();
				saveToServer();
			}
		}
	}
	
	/**
	 * Restores the defaults: mask 0, which is switched off and shown as 22 to 7 on the next start,
	 * and row 2.
	 */
	public static void ResetConfig(Context context){
		XHSharedPreferenceDefine.setIntValue(context, "set_no_disturb", 0);
		XHSharedPreferenceDefine.setIntValue(context, "set_no_disturb_member", 2);
	}
	
}
