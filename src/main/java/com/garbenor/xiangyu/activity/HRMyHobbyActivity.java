/*
 * Lists the user's hobby records with pull-to-refresh and bottom loading. onStartRun and
 * onBottomLoad push HTTP_HRGetMyHobby and its BL variant with the cursor last. The result handlers
 * read the cursor, the has-more flag and the list from return parameters 0, 1 and 2, then replace
 * or append rows. Row child clicks share the item, open registration, or open the merchant page.
 * Sharing parks the item with setTag so that OnClick can read it after the user picks a share
 * type.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.core.Event;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.ShareDialog;
import com.garbenor.xiangyu.ShareUtils;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.HRMyHobbyAdapter;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.model.HRMyHobby;

import java.util.List;

public class HRMyHobbyActivity extends BottomLoadActivity 
	implements OnChildViewClickListener,ShareDialog.OnShareDialogClickListener{

	private HRMyHobbyAdapter mAdapter;
	/**
	 * Paging cursor returned by the last successful load. "0" starts from the first page.
	 */
	private String last = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new HRMyHobbyAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnChildViewClickListenr(this);
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_HRGetMyHobby){
			if(event.isSuccess()){
				// The server's cursor replaces last, so the next bottom load continues after this
				// page.
				last = (String)event.getReturnParamAtIndex(0);
				boolean hasmore = (Boolean)event.getReturnParamAtIndex(1);
				List<HRMyHobby> list = (List<HRMyHobby>) event.getReturnParamAtIndex(2);
				mAdapter.replaceAll(list);
				// A false flag tells the list to stop bottom loading.
				mListView.hasMoreLoad(hasmore);
			}
		}
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_HRGetMyHobbyBL){
			if(event.isSuccess()){
				last = (String)event.getReturnParamAtIndex(0);
				boolean hasmore = (Boolean)event.getReturnParamAtIndex(1);
				List<HRMyHobby> list = (List<HRMyHobby>) event.getReturnParamAtIndex(2);
				mAdapter.addAll(list);
				mListView.hasMoreLoad(hasmore);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_HRGetMyHobbyBL, last);
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		last = "0";
		pushEventRefresh(XHEventCode.HTTP_HRGetMyHobby, last);
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v) {
		if (adapter == mAdapter) {
			if (viewId == R.id.share) {
				// The dialog uses the parent activity as its context. The item must be stored
				// before show, because OnClick reads it back later.
				ShareDialog shareDialog = new ShareDialog(getParent(), this);
				setTag(item);// 分享时取出当前条目
				shareDialog.show();
			}else if(viewId == R.id.merchant){
				HRMyHobby record = (HRMyHobby)item;
				Bundle b = new Bundle();
				b.putString("id", record.getSid());
				b.putInt("type", record.getType());
				// Opens registration with sign set to false, passing the record's sid and type.
				b.putBoolean("sign", false);
				launchActivity(RegistrationActivity.class, b);
			}else if(viewId == R.id.lookmerchant){
				HRMyHobby record = (HRMyHobby)item;
				XHUtils.launchMerchantHomePage(record.getSid(),2);
			}
		}
	}

	@Override
	public void OnClick(int type) {
		HRMyHobby r = (HRMyHobby)getTag();
		if(type == ShareDialog.TYPE_FRIEND){
			XHUtils.launchFriendShareActivity(getString(R.string.share_history_friend_text,r.getSname()),
					r.getPic(), XHMessage.IMGTEXT_SUBTYPE_Share_HomePageBook, r.getSid());
		} else {
			ShareUtils.doShare(type, getString(R.string.share_history_text,r.getSname()), 
					r.getPic());
		}
	}

	
}
