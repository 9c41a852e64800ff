/*
 * Chat input bar built on XChatEditView that adds send-on-tap, an expression panel toggle and
 * location sharing. Typing changes the switch button's background, and the same button sends text
 * when the input row shows. The location button registers this view for the
 * LocateActivity-destroyed event before launching that screen, and onEventRunEnd passes the
 * returned location on as a plugin. Opening the expression panel stops the group tab pager from
 * scrolling, and closing it lets the pager scroll again.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.RecordViewHelper;
import com.garbenor.core.ToastManager;
import com.garbenor.view.XChatEditView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.activity.LocateActivity;
import com.garbenor.xiangyu.im.ui.LocationSendPlugin;
import com.garbenor.xiangyu.im.ui.XHRecordViewHelper;

public class XHChatEditView extends XChatEditView implements TextWatcher,EventManager.OnEventListener{

	public XHChatEditView(Context context) {
		super(context);
		init();
	}

	public XHChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Starting in voice mode (input row hidden) hides the expression button, so it only shows with
	 * the text field.
	 */
	private void init(){
		mEditText.addTextChangedListener(this);
		if(mViewInput.getVisibility() != View.VISIBLE){
			mBtnExpression.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected RecordViewHelper onCreateRecordViewHelper() {
		return new XHRecordViewHelper();
	}

	/**
	 * With the input row visible and any untrimmed text, the tap sends and the mode does not
	 * switch. Otherwise the base class switches mode, and returning to text mode brings back the
	 * expression button and the send background if text remains.
	 */
	@Override
	protected void onClickSwitchBtn(View v) {
		boolean bSend = false;
		if(mViewInput.getVisibility() == View.VISIBLE){
			String strMessage = mEditText.getText().toString();
			if(!TextUtils.isEmpty(strMessage)){
				bSend = true;
				sendText(strMessage);
			}
		}
		if(!bSend){
			super.onClickSwitchBtn(v);
			if(mViewInput.getVisibility() == View.VISIBLE){
				mBtnExpression.setVisibility(View.VISIBLE);
			    if(mEditText.getText().length() > 0){
			    	mViewSwitch.setBackgroundResource(R.drawable.msg_bar_sent);
			    }
			}else{
				mBtnExpression.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Opening the panel also forces text mode and focuses the field.
		if(v == mBtnExpression){
			if(isPullUpViewVisible(mViewExpressionSet)){
				hidePullUpView(mViewExpressionSet,true);
			}else{
				showPullUpview(mViewExpressionSet);
				mViewInput.setVisibility(View.VISIBLE);
				mBtnPressTalk.setVisibility(View.GONE); 
				mEditText.setFocusableInTouchMode(true);
				mEditText.requestFocus();
			}
		}else if(id == R.id.btnLocation){
			// Nothing happens unless the listener allows sending; the result listener is added
			// before the launch so the destroy event reaches this view.
			if(mOnEditListner != null && mOnEditListner.onSendCheck()){
				AndroidEventManager.getInstance().addEventListener(XHEventCode.LocateActivityDestoryed, this, true);
				AndroidEventManager.getInstance().runEvent(XHEventCode.Launch_Activity_IN_GROUP,LocateActivity.class);
			}
		}else{
			super.onClick(v);
		}
	}

	@Override
	public void sendText(String text) {
		// Trimming first means whitespace-only input such as "  " shows the empty toast; the field
		// clears only after an accepted send.
		String s = text.trim();
		if(!TextUtils.isEmpty(s)){
			if(mOnEditListner != null && mOnEditListner.onSendCheck()){
				mOnEditListner.onSendText(s);
				mEditText.getEditableText().clear();
			}
		}else{
			ToastManager.getInstance(getContext()).show(R.string.toast_msgempty);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(s.length() > 0){
			mViewSwitch.setBackgroundResource(R.drawable.msg_bar_sent);
		}else{
			mViewSwitch.setBackgroundResource(R.drawable.msg_bar_voice);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onEventRunEnd(Event event) {
		int code = event.getEventCode();
		// A chosen phrase goes through sendText, so it is trimmed and checked like typed text.
		if(code == XHEventCode.CommonUseMsgActivityDestroyed){
			String msg = (String)event.getParamAtIndex(0);
			// null: the screen was left with no phrase chosen
			if(msg != null){
				sendText(msg);
			}
		}else if(code == XHEventCode.LocateActivityDestoryed){
			AMapLocation l = (AMapLocation) event.getParamAtIndex(0);
			if(l != null && mOnEditListner != null){
				mOnEditListner.onSendPlugin(new LocationSendPlugin(l));
			}
		}
	}

	@Override
	public void showPullUpview(View view) {
		super.showPullUpview(view);
		if(view == mViewExpressionSet){
			AndroidEventManager.getInstance().runEvent(XHEventCode.Set_GroupTabViewPagerScroll, false);
		}
	}

	@Override
	public void hideAllPullUpView(boolean bAnim) {
		// Checked before super hides the panels, because afterwards the expression panel would no
		// longer report visible and pager scrolling would stay off.
		if(isPullUpViewVisible(mViewExpressionSet)){
			AndroidEventManager.getInstance().runEvent(XHEventCode.Set_GroupTabViewPagerScroll, true);
		}
		super.hideAllPullUpView(bAnim);
	}

	@Override
	public void hidePullUpView(View view, boolean bAnim) {
		super.hidePullUpView(view, bAnim);
		if(view == mViewExpressionSet){
			AndroidEventManager.getInstance().runEvent(XHEventCode.Set_GroupTabViewPagerScroll, true);
		}
	}
}
