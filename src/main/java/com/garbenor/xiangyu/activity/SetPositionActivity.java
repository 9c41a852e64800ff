/*
 * Lets the user choose one of three rows, stored as position 1 to 3 under "set_position", and
 * toggle a phone-info check box. Stored values are shown first. HTTP_GetPositionSet then fetches
 * the server's values, and a successful reply overwrites screen and preferences. A row tap sends
 * HTTP_SetPositionSet with the position only, while the check box sends it with a null position
 * and a "1" or "0" flag. Preferences change only when a request succeeds.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.httprunner.SetPositionRunner;

public class SetPositionActivity extends XHBaseActivity implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Rows tv2, tv3 and tv4 in that order; index i stands for position i + 1.
	 */
	protected TextView[] mTv = new TextView[3];
	protected CheckBox mCheckBoxShowPhoneInfo;

	/**
	 * A 1-based position; -1 or any value outside 1 to 3 leaves no row marked.
	 */
	protected int mPos = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the "help" button that onTitleRightButtonClicked answers
		addTextButtonInTitleRight(R.string.service);
		
		mTv[0] = (TextView)findViewById(R.id.tv2);
		mTv[1] = (TextView)findViewById(R.id.tv3);
		mTv[2] = (TextView)findViewById(R.id.tv4);
		mCheckBoxShowPhoneInfo=(CheckBox)findViewById(R.id.cbPhone);
		mCheckBoxShowPhoneInfo.setChecked(XHSharedPreferenceDefine.getBoolValue(this, "set_show_phone"));
		
		mPos = XHSharedPreferenceDefine.getIntValue(this, "set_position");
		
		onItemChanged();
		
		for ( View v : mTv){
			v.setOnClickListener(this);
		}
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetPositionSet, new SetPositionRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_SetPositionSet, new SetPositionRunner());
		addAndManageEventListener(XHEventCode.HTTP_GetPositionSet);
		addAndManageEventListener(XHEventCode.HTTP_SetPositionSet);
		pushEvent(XHEventCode.HTTP_GetPositionSet);
	}

	/**
	 * Marks row mPos - 1 and clears the rest, so mPos 2 marks tv3.
	 */
	private void onItemChanged(){
		for (int i = 0 ; i < mTv.length ; i++){
			if ( mPos - 1 == i ){
				mTv[i].setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.right_btn_black), null);
			}else{
				mTv[i].setCompoundDrawables(null, null, null, null);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		for (int i = 0 ; i < mTv.length ; i++){
			// The position is sent at once but reaches preferences only after the server accepts
			// it.
			if ( mTv[i] == v){
				mPos = i + 1;
				onItemChanged();
				saveToServer();
				break;
			}
		}
	}
	
	private void saveLocal(){
		XHSharedPreferenceDefine.setIntValue(this, "set_position", mPos);
	}
	
	private void saveToServer(){
		pushEventNoProgress(XHEventCode.HTTP_SetPositionSet, mPos);
	}

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if ( evt.getEventCode() == XHEventCode.HTTP_GetPositionSet){
			if ( evt.isSuccess() ){
				int n = (Integer)evt.getReturnParamAtIndex(0);
				// Only 1 to 3 are accepted. Any other value keeps the current choice.
				if ( n >= 1 && n <= mTv.length ){
					mPos = n;
					onItemChanged();
					saveLocal();
				}
				// Index 1 is a string; only "1" means show, and anything else, null included,
				// means hide.
				String strPhone = (String)evt.getReturnParamAtIndex(1);
				boolean bShow = "1".equals(strPhone);
				XHSharedPreferenceDefine.setBoolValue(this, "set_show_phone", bShow);
				mCheckBoxShowPhoneInfo.setChecked( bShow);
				// Attached only after the fetched value is set, so neither the stored nor the
				// fetched value triggers a request; until a successful reply arrives, toggling the
				// box sends nothing.
				mCheckBoxShowPhoneInfo.setOnCheckedChangeListener(this);
			}
		}else if (evt.getEventCode() == XHEventCode.HTTP_SetPositionSet){
			if (evt.isSuccess()){
				// Stores the current mPos after either kind of request. Only onCheckedChanged
				// passes a second parameter, and the flag is stored only when that string is
				// non-empty.
				saveLocal();
				String strPhone = (String)evt.getParamAtIndex(1);
				if (!TextUtils.isEmpty(strPhone)){
					XHSharedPreferenceDefine.setBoolValue(this, "set_show_phone", "1".equals(strPhone));
				}
			}
		}
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.set_position;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View rightButton) {
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, UserServiceActivity.class);
		super.onTitleRightButtonClicked(rightButton);
	}
	
	/**
	 * Defaults: position 2 (row tv3) and phone info shown.
	 */
	public static void ResetConfig(Context context){
		XHSharedPreferenceDefine.setIntValue(context, "set_position", 2);
		XHSharedPreferenceDefine.setBoolValue(context, "set_show_phone", true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Passes null for the position and the new flag as "1" or "0".
		pushEvent(XHEventCode.HTTP_SetPositionSet, null, isChecked?"1":"0");
	}
	
}
