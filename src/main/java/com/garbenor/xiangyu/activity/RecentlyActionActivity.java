/*
 * Hosts two tabs, person actions and merchant actions, with a dot on each tab that marks new
 * activity. Each dot starts from a static flag in XHApplication and is turned on by the matching
 * Receive event. A successful dynamic fetch whose first parameter is "0" or empty clears that
 * tab's flag and hides its dot. Once both dots are hidden it runs ChangeAppPluginStatus with this
 * class name and 0. All four listeners are added in onCreate and must be removed in onDestroy, or
 * the event manager keeps calling a destroyed activity.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class RecentlyActionActivity extends XYViewPagerActivityGroup implements EventManager.OnEventListener{
	
	@ViewInject(id=R.id.ivDot1)
	View mViewDot1;
	@ViewInject(id=R.id.ivDot2)
	View mViewDot2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_gifttab);
		// Injection must follow setContentView, because the dot fields are looked up in that
		// layout.
		FinalActivity.initInjectedView(this);
		initTitle();
		mTextViewTitle.setText(R.string.lasted_developments);
		
		addTab(R.string.action_person, new Intent(this,PersonActionActivity.class));
		addTab(R.string.action_marchant, new Intent(this,MerchantActionActivity.class));
		initViewPager();
		
		// Dots only ever start visible from the flags; the layout's default visibility covers the
		// false case.
		if(XHApplication.hasPersonalAction){
			mViewDot1.setVisibility(View.VISIBLE);
		}
		if(XHApplication.hasMerchantAction){
			mViewDot2.setVisibility(View.VISIBLE);
		}
		
		AndroidEventManager.getInstance().addEventListener(XHEventCode.ReceivePersonalAction, this, false);
		AndroidEventManager.getInstance().addEventListener(XHEventCode.ReceiveMerchantAction, this, false);
		AndroidEventManager.getInstance().addEventListener(XHEventCode.HTTP_GetDynamic, this, false);
		AndroidEventManager.getInstance().addEventListener(XHEventCode.HTTP_GetDynamicStore, this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(XHEventCode.ReceivePersonalAction, this);
		AndroidEventManager.getInstance().removeEventListener(XHEventCode.ReceiveMerchantAction, this);
		AndroidEventManager.getInstance().removeEventListener(XHEventCode.HTTP_GetDynamic, this);
		AndroidEventManager.getInstance().removeEventListener(XHEventCode.HTTP_GetDynamicStore, this);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		int code = event.getEventCode();
		// A push of new actions only shows a dot; the static flags are not changed here.
		if(code == XHEventCode.ReceivePersonalAction){
			mViewDot1.setVisibility(View.VISIBLE);
		}else if(code == XHEventCode.ReceiveMerchantAction){
			mViewDot2.setVisibility(View.VISIBLE);
		}else if(code == XHEventCode.HTTP_GetDynamic){
			if(event.isSuccess()){
				String last =(String) event.getParamAtIndex(0);
				// The first event parameter is treated as the newest-item marker: "0", empty or
				// null means nothing new, so both the flag and the dot are cleared. Any other
				// value leaves them as they were.
				if("0".equals(last) || TextUtils.isEmpty(last)){
					XHApplication.hasPersonalAction = false;
					mViewDot1.setVisibility(View.GONE);
				}
				// The plugin status change is sent only when neither dot is visible after this
				// update, so clearing one tab while the other still has news sends nothing.
				if(mViewDot1.getVisibility() != View.VISIBLE && mViewDot2.getVisibility() != View.VISIBLE){
					// change app plugin
					AndroidEventManager.getInstance().runEvent(XHEventCode.ChangeAppPluginStatus, RecentlyActionActivity.class.getName(),0);
				}
			}
		}else if(code == XHEventCode.HTTP_GetDynamicStore){
			if(event.isSuccess()){
				String last =(String) event.getParamAtIndex(0);
				if("0".equals(last) || TextUtils.isEmpty(last)){
					XHApplication.hasMerchantAction = false;
					mViewDot2.setVisibility(View.GONE);
				}
				if(mViewDot1.getVisibility() != View.VISIBLE && mViewDot2.getVisibility() != View.VISIBLE){
					// change app plugin
					AndroidEventManager.getInstance().runEvent(XHEventCode.ChangeAppPluginStatus, RecentlyActionActivity.class.getName(),0);
				}
			}
		}
	}
}
