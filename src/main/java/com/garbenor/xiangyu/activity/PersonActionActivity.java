/*
 * Shows a paged list of dynamics loaded by the HTTP_GetDynamic event, and opens a different screen
 * depending on the tapped item's type. A pull refresh resets the paging cursor lastid to "0" and
 * replaces the adapter contents. A bottom load sends the current lastid and appends to the list.
 * After each successful page, lastid takes the last value of the HttpPageParam, so a bottom load
 * continues from the end of the latest refresh or load. Row taps read the adapter one position
 * lower than the list, and head taps open the home page for the item's id.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.im.IMKernel;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.FriendActionAdapter;
import com.garbenor.xiangyu.model.Dynamic;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.List;

public class PersonActionActivity extends BottomLoadActivity implements FriendActionAdapter.onHeadViewClicked{

	/**
	 * Holds the loaded dynamics. A refresh replaces them, a bottom load appends to them, and
	 * onItemClick reads them by position.
	 */
	private FriendActionAdapter Adapter;

	/**
	 * Paging cursor sent with every HTTP_GetDynamic request. It changes only when a successful
	 * response carries an HttpPageParam, so after a failed load the next bottom load sends the
	 * same cursor again.
	 */
	private String lastid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Adapter = new FriendActionAdapter(this);
		// Registers this activity for head taps, which arrive in headClicked.
		Adapter.setMyheadViewClicked(this);
		
		mListView.setAdapter(Adapter);
		
		setNoResultTextId(R.string.no_friend_action);
	}

	@Override
	public void onStartRun(PulldownableListView pListView) {
		// Resetting the cursor before the request makes a refresh start over instead of continuing
		// after the last loaded page.
		lastid = "0";
		pushEventRefresh(XHEventCode.HTTP_GetDynamic, lastid);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mTitleTextStringId = R.string.lasted_developments;
		attr.mActivityLayoutId = R.layout.activity_friendaction;
	}

	@Override
	public void onClick(View v) {
	}


	@Override
	public void headClicked(Dynamic dynamic) {
		// Opens the home page for the dynamic's id whatever its type, unlike a row tap, which
		// routes by type.
		XHUtils.launchHomePage(new IDObject(dynamic.getid()));
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		
		// Taps at position 0 do nothing, because there is no adapter item before index 0.
		if(position >= 1){
			// list positions are shifted by one against the adapter
			Dynamic dynamic = (Dynamic) Adapter.getItem(position-1);
			// Routes by type, and each branch passes its target a different field of the dynamic.
			// Every type from 1 to 17 has a branch, and any other type does nothing.
			if(dynamic.getType() == 1 || dynamic.getType() == 2){
			
				Bundle bundle = new Bundle();
				bundle.putString("id", dynamic.getid());
				
				launchActivity(OtherHomePageActivity.class,bundle);
			}else if(dynamic.getType() == 3){
				Bundle bundle = new Bundle();
				// Type 3 opens the album of the local IM user. Type 6 below instead passes the
				// dynamic's own id as uid.
				bundle.putString("type", "1");
				bundle.putString("uid", IMKernel.getLocalUser());
				bundle.putBoolean("forbit", false);
				bundle.putString("pid", dynamic.getD_picid());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, HotAlbumActivity.class,bundle,0,false);
		 
			}else if(dynamic.getType()==4){
				Bundle bundle = new Bundle();
				bundle.putString("id", dynamic.getid());
				launchActivity(OtherHomePageActivity.class,bundle);
			}else if(dynamic.getType()==5){
				Bundle bundle = new Bundle();
				bundle.putString("id", dynamic.getid());
				bundle.putString("name", dynamic.getName());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, XHSingleChatActivity.class,bundle);
			}else if(dynamic.getType()==6){
				Bundle bundle = new Bundle();
				bundle.putString("type", "1");
				bundle.putString("uid", dynamic.getid());
				bundle.putBoolean("forbit", false);
				bundle.putString("pid", dynamic.getD_picid());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, HotAlbumActivity.class,bundle,0,false);
			}else if(dynamic.getType() == 7 || dynamic.getType() == 8 || dynamic.getType() == 9){
				
				Bundle bundle = new Bundle();
				bundle.putString("id", dynamic.getid());
				
				launchActivity(OtherHomePageActivity.class,bundle);
			}else if(dynamic.getType() == 10 || dynamic.getType() == 11){
				
				Bundle bundle = new Bundle();
				bundle.putString("id", dynamic.getid());
				
				launchActivity(OtherHomePageActivity.class,bundle);
			}else if(dynamic.getType() == 12){
				Bundle bundle = new Bundle();
				// The merchant types 12 to 14 pass the dynamic's sid, not its id.
				bundle.putString("id", dynamic.getD_sid());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantCommentsListActivity.class,bundle,0,false);
			}else if(dynamic.getType() == 13 || dynamic.getType() == 14){
				Bundle bundle = new Bundle();
				bundle.putString("id", dynamic.getD_sid());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantDetailActivity.class,bundle,0,false);
			}else if(dynamic.getType() == 16 || dynamic.getType() == 15){
				Bundle bundle = new Bundle();
				// The group purchase types pass the gid under the key "gid" rather than "id".
				bundle.putString("gid", dynamic.getD_gid());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GroupPurchaseDetailActivity.class,bundle,0,false);
			}else if(dynamic.getType() == 17){
				Bundle bundle = new Bundle();
				bundle.putString("id", dynamic.getid());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, VideoManageActivity.class,bundle);
			}
		}
	
	}
	
	
	
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Sends the cursor left by the last successful page, so the pages chain in order.
		pushEventLoad(XHEventCode.HTTP_GetDynamic, lastid);
	}

	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_GetDynamic
				&& event.isSuccess()){
			// Return parameter 1 is read as the list of dynamics, and it replaces everything the
			// adapter held.
			Adapter.replaceAll((List<Dynamic>)event.getReturnParamAtIndex(1));
			HttpPageParam httpPageParam = event.findReturnParam(HttpPageParam.class);
			if(httpPageParam != null){
				lastid = httpPageParam.getLast();
			}
		}
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_GetDynamic
				&& event.isSuccess()){
			// Appends instead of replacing, so repeated bottom loads grow the list page by page.
			Adapter.addAll((List<Dynamic>)event.getReturnParamAtIndex(1));
			HttpPageParam httpPageParam = event.findReturnParam(HttpPageParam.class);
			if(httpPageParam != null){
				lastid = httpPageParam.getLast();
			}
		}
	}
}
