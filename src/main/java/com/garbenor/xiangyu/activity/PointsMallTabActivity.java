/*
 * Hosts a three-tab gift screen (gifts, chat backgrounds and physical items) and keeps an
 * unread-count badge in step with the application's plugin status. onCreate seeds the badge from
 * XHApplication and registers for ChangeAppPluginStatus events, and onDestroy unregisters. While
 * registered, onEventRunEnd updates the badge from those events. The menu icon goes back, and the
 * record icon launches the gift record screen through the event manager.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;

public class PointsMallTabActivity extends XYGiftTabActivity implements PhysicalActivity.OnTypeChangeListener,
					EventManager.OnEventListener{
	
	private TextView mTextViewNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		findViewById(R.id.ivMenu).setOnClickListener(this);
		findViewById(R.id.ivRecord).setOnClickListener(this);
		
		mTextViewNumber = (TextView)findViewById(R.id.tvNumber);
		// The badge key is this class's full name, the same key onEventRunEnd compares against. A
		// count of zero or less hides the badge instead of showing 0.
		int num = XHApplication.getAppPluginUnreadCount(PointsMallTabActivity.class.getName());
		if(num > 0){
			mTextViewNumber.setText(String.valueOf(num));
		}else{
			mTextViewNumber.setVisibility(View.GONE);
		}
		AndroidEventManager.getInstance().addEventListener(XHEventCode.ChangeAppPluginStatus, this,false);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(XHEventCode.ChangeAppPluginStatus, this);
	}
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_pointsmalltab);
	}

	@Override
	protected void onAddTab() {
		addTab(R.string.gift, new Intent(this, GiftActivity.class));
		Intent intent = new Intent(this, ChatSceneActivity.class);
		// Flags the chat background tab as opened from this mall screen.
		intent.putExtra("from_propsamall", true);
		addTab(R.string.chat_bg, intent);
		addTab(R.string.physical, new Intent(this, PhysicalActivity.class));
	}
	
	@Override
	protected void onInitViewPagerFinish(){
		// Index 2 is the third tab added in onAddTab, the physical tab. It starts out labelled
		// with the "all" filter appended in brackets.
		mTextViewPhysical = getTabView(2);
		mTextViewPhysical.setText(getString(R.string.physical)+"("+getString(R.string.all)+")");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.ivMenu) {
			onBackPressed();
		} else if (id == R.id.ivRecord) {
			AndroidEventManager.getInstance().runEvent(
					XHEventCode.Launch_Activity_IN_GROUP,
					GiftRecordTabActivity.class);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == XHEventCode.ChangeAppPluginStatus){
			// Parameter 0 is the plugin name and parameter 1 the new count. A null or empty count
			// hides the badge, while a value such as 3 makes it visible with the text "3".
			String pluginName = (String)event.getParamAtIndex(0);
			if(PointsMallTabActivity.class.getName().equals(pluginName)){
				Object param = event.getParamAtIndex(1);
				String num = param == null ? null : param.toString();
				if(TextUtils.isEmpty(num)){
					mTextViewNumber.setVisibility(View.GONE);
				}else{
					mTextViewNumber.setVisibility(View.VISIBLE);
					mTextViewNumber.setText(num);
				}
			}
		}
	}
	
}
