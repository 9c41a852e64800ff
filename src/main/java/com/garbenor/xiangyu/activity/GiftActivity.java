/*
 * Lists gifts fetched by HTTP_GetGift, paging with the cursor held in the inherited
 * mHttpPageParam, and lets the user send one. When the intent carries a recipient in the "id"
 * extra, tapping a gift's child view asks for confirmation and then pushes HTTP_BuyGift. Without a
 * recipient, GiftChooseFriendActivity is opened with the gift and type "1" so a friend can be
 * picked. All results arrive in onEventRunEnd: gift pages fill the adapter and set whether more
 * can load, and a successful purchase closes the screen.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.GiftAdapter;
import com.garbenor.xiangyu.model.Gift;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.List;

public class GiftActivity extends BottomLoadActivity implements OnChildViewClickListener {

	private GiftAdapter mGiftAdapter;
	private String mUserId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mUserId = getIntent().getStringExtra("id");
		mGiftAdapter = new GiftAdapter();
		mListView.setAdapter(mGiftAdapter);
		mGiftAdapter.setOnChildViewClickListenr(this);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.present_gift;
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_GetGift, mHttpPageParam.getLast());
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		pushEventRefresh(XHEventCode.HTTP_GetGift);
	}
	
	protected void requestBuyGift(final Gift g){
		showYesNoDialog(R.string.yes, R.string.no, R.string.toast_send_gift, 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==DialogInterface.BUTTON_POSITIVE){
					// The buy request carries recipient id, gift id, the value "1" and the gift
					// itself, in that order.
					pushEvent(XHEventCode.HTTP_BuyGift,mUserId,g.getId(),"1",g);
				}
			}
		});
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		final int code = event.getEventCode();
		if(code==XHEventCode.HTTP_GetGift){
			if(event.isSuccess()){
				// The second request parameter tells a first page from a later one: null or 0
				// replaces the list, and anything else appends to it.
				Integer first = (Integer) event.getParamAtIndex(1);
				List<Gift> gfs = (List<Gift>) event.getReturnParamAtIndex(0);
				HttpPageParam p = (HttpPageParam) event.getReturnParamAtIndex(1);
				// The page parameter at return index 1 decides whether the bottom-load footer
				// keeps asking for more.
				mListView.hasMoreLoad(p.hasMore());
				if(first==null||first==0)
					mGiftAdapter.replaceAll(gfs);
				else
					mGiftAdapter.addAll(gfs);
			}
		}else if(code==XHEventCode.HTTP_BuyGift){
			if(event.isSuccess()){
				finish();
			}
		}
		
	}


	@Override
	public void onChildViewClicked(BaseAdapter adapter, final Object item, int viewId, View v) {
		if(TextUtils.isEmpty(mUserId)){
			Bundle b = new Bundle();
			b.putSerializable("gift", (Gift)item);
			b.putString("type", "1");
			launchActivity(GiftChooseFriendActivity.class, b);
		}else{
			requestBuyGift((Gift)item);
		}
	}


	@Override
	protected Context getDialogContext() {
		// Dialogs are shown with the parent activity as context rather than this one.
		return getParent();
	}
	
}
