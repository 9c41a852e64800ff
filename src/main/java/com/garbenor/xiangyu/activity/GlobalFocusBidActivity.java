/*
 * Lets the user choose a price and place a global focus bid. On creation it requests
 * HTTP_GetGlobalFocusParams. When that succeeds, it stores the parameters, shows the maximum bid
 * in red and the time tip, and fills the price wheel and the single-option type wheel. The OK
 * button then reads the chosen price and pushes HTTP_AddGlobalFocus; if that succeeds, the screen
 * shows a toast and closes.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.GlobalFocusParams;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class GlobalFocusBidActivity extends XHBaseActivity{

	private TextView mButtonOK;
	private TextView mTextViewTopBid;
	private TextView mTextViewtipthree;
	
	/**
	 * Null until the parameters event succeeds; onClick ignores OK until then, so no bid is sent
	 * before the wheels are filled.
	 */
	private GlobalFocusParams mParam;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the help button that onTitleRightButtonClicked answers
		addTextButtonInTitleRight(R.string.explanation);
		
		mButtonOK=(TextView) findViewById(R.id.btnOK);
		mTextViewTopBid=(TextView) findViewById(R.id.tvTopBid);
		mTextViewtipthree=(TextView) findViewById(R.id.tvtipthree);
		
		mButtonOK.setOnClickListener(this);
		pushEvent(XHEventCode.HTTP_GetGlobalFocusParams);
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mTitleTextStringId = R.string.global_focus_bid;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		requestOpenHelp(4);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btnOK) {
			if (mParam!=null) {
				
				WheelView wv=(WheelView) findViewById(R.id.wvPrice);
				ArrayWheelAdapter<String> aa = (ArrayWheelAdapter<String>) wv.getViewAdapter();
				// Wheel items are the decimal strings built in onEventRunEnd, so parsing works.
				// For example, index 2 gives "300", which is 300.
				final String string = aa.getItemText(wv.getCurrentItem()).toString();
				int price=Integer.parseInt(string);
				
				pushEvent(XHEventCode.HTTP_AddGlobalFocus, price);
			}	
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code=event.getEventCode();
		if (code==XHEventCode.HTTP_GetGlobalFocusParams) {
			if (event.isSuccess()) {
				final GlobalFocusParams param=(GlobalFocusParams) event.getReturnParamAtIndex(0);
				mParam=param;
				
				mTextViewTopBid.setText(getString(R.string.global_focus_tip2,param.getMax()));
				SpannableStringBuilder ssb=new SpannableStringBuilder(mTextViewTopBid.getText());
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
				final String maxString = String.valueOf(param.getMax());
				// Colours a fixed range that starts at character 7 and is as long as the maximum's
				// digits. For example, a maximum of 1500 colours characters 7 to 10.
				ssb.setSpan(foregroundColorSpan, 7, 7+maxString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTextViewTopBid.setText(ssb);
				
				mTextViewtipthree.setText(getString(R.string.global_focus_tip1,param.getTime()));
				
				
				// prices from 200 to 10000 in steps of 50
				WheelView wvPrice=(WheelView) findViewById(R.id.wvPrice);
				int k=200;
				int j=50;
				List<String> temp=new ArrayList<String>();
				temp.add(String.valueOf(k));
				// Adds 50 until k reaches 10000. Since 9800 is a multiple of 50, the last item is
				// exactly 10000, giving 197 items from "200" to "10000".
				while (k < 10000) {
					k+=j;
					temp.add(String.valueOf(k));
				};
				
				String[] typeArray= new String[temp.size()];
				temp.toArray(typeArray);
				ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(GlobalFocusBidActivity.this, typeArray);
		        wvPrice.setViewAdapter(adapter);
		        
		        
		        WheelView wvType=(WheelView) findViewById(R.id.wvType);
		        // Only one type option exists, and it is selected at index 0.
		        String[] typeArray1= new String[]{getString(R.string.gold)};
		        ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(GlobalFocusBidActivity.this, typeArray1);
		        wvType.setViewAdapter(adapter1);
		        wvType.setCurrentItem(0);
		        
		        
		        mButtonOK.setOnClickListener(this);
		        mButtonOK.setText(R.string.global_focus_bid);
		        
		        return;
			}
		}else if (code==XHEventCode.HTTP_AddGlobalFocus) {
			if (event.isSuccess()) {
				if (mParam!=null) {
					mToastManager.show(R.string.global_focus_bid_success);
				}
				// Closes after any successful bid. GlobalFocusActivity listens for the same event
				// code and reloads its list.
				finish();
			}
		}
	}
	
	
	
}
