/*
 * Hosts two pager tabs, exchange records and physical gifts, plus a badge counting physical gifts
 * waiting to be signed for. It listens on the global AndroidEventManager from onCreate until
 * onDestroy. After each successful physical-list fetch it asks that tab for the count. After a
 * successful sign it pushes HTTP_GetUnreadStatus.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

public class GiftRecordTabActivity extends XYViewPagerActivityGroup implements EventManager.OnEventListener{

	private TextView mTextViewNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gifttab);
		
		mTextViewNumber = (TextView)findViewById(R.id.tvNumber);
		
		initTitle();
		mTextViewTitle.setText(R.string.gift_record);
		addTab(R.string.my_exchange, new Intent(this,GiftMyExchageActivity.class));
		// Tab order matters: onEventRunEnd casts getActivity(1) to GiftReceivePhysicalActivity, so
		// this tab must stay second.
		addTab(R.string.receive_physical, new Intent(this,GiftReceivePhysicalActivity.class));
		initViewPager();
		
		AndroidEventManager.getInstance().addEventListener(XHEventCode.HTTP_GetReceivePhysical, this,false);
		AndroidEventManager.getInstance().addEventListener(XHEventCode.HTTP_SignGift, this,false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(XHEventCode.HTTP_GetReceivePhysical, this);
		AndroidEventManager.getInstance().removeEventListener(XHEventCode.HTTP_SignGift, this);
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		if(evt.getEventCode() == XHEventCode.HTTP_GetReceivePhysical){
			if(evt.isSuccess()){
				GiftReceivePhysicalActivity activity = (GiftReceivePhysicalActivity)getActivity(1);
				int count = activity.getWaitSignPhysicalCount();
				// For example, three records at status 3 show "3". Zero hides the badge rather
				// than showing "0".
				if(count == 0){
					mTextViewNumber.setVisibility(View.GONE);
				}else{
					mTextViewNumber.setVisibility(View.VISIBLE);
					mTextViewNumber.setText(String.valueOf(count));
				}
			}
		}else if(evt.getEventCode() == XHEventCode.HTTP_SignGift &&
				evt.isSuccess()){
			AndroidEventManager.getInstance().pushEvent(XHEventCode.HTTP_GetUnreadStatus);
		}
	}
	
}
