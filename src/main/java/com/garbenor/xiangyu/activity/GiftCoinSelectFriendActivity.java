/*
 * Lists the friends that coins can be sent to and returns the chosen one to the caller. The base
 * list activity drives paging: a refresh pushes the friend-list event with num 0, and reaching the
 * bottom pushes it with getLoadCount(). CommonHttpRunner turns each page of JSON into MyFriend
 * items plus paging info. Tapping a friend sets a result with that friend's uid and name and
 * finishes.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.MyFriendAdapter;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MyFriend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCoinSelectFriendActivity extends SimpleBottomLoadActivity<MyFriend>{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetGiftCoinFriendList, new CommonHttpRunner());
		this.addAndManageEventListener(XHEventCode.HTTP_GetGiftCoinFriendList);
		setNoResultTextId(R.string.no_friend);
	}

	/**
	 * Left empty because selection is handled in onItemClick.
	 */
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView lv) {
		pushEventLoad(XHEventCode.HTTP_GetGiftCoinFriendList, getLoadCount());
	}

	@Override
	public void onStartRun(PulldownableListView lv) {
		pushEventRefresh(XHEventCode.HTTP_GetGiftCoinFriendList, 0);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.giftcoin;
	}

	@Override
	protected SetBaseAdapter<MyFriend> onCreateAdapter() {
		return new MyFriendAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only MyFriend rows produce a result. Any other row object falls through to the base
		// handler alone.
		Object itemObj = parent.getItemAtPosition(position);
		if(itemObj != null && itemObj instanceof MyFriend){
			MyFriend info = (MyFriend)itemObj;
			Intent it = new Intent();
			it.putExtra("uid", info.getId());
			it.putExtra("name", info.getName());
			// The result carries code 0 and the extras "uid" and "name". super.onItemClick still
			// runs after finish is requested.
			setXResult(0, it);
			GiftCoinSelectFriendActivity.this.finish();
		}
		super.onItemClick(parent, view, position, id);
	}
	
	private class CommonHttpRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			if(event.getEventCode() == XHEventCode.HTTP_GetGiftCoinFriendList){
				int num = (Integer)event.getParamAtIndex(0);
				JSONObject jo = doGet(String.format("http://admin.giftshop.example/api/api.php?m=Money&a=sendmoney&num=%d", num));
				JSONArray json_array;
				// A missing or non-array "data" key is treated as an empty page instead of failing
				// the event.
				try{
					json_array = jo.getJSONArray("data");
				}catch (Exception e) {
					json_array = new JSONArray();
				}
				List<MyFriend> lst = new ArrayList<MyFriend>();
				int count = json_array.length();
				for(int i=0; i<count; ++i){
					JSONObject jo_data = json_array.getJSONObject(i);
					MyFriend info = new MyFriend(jo_data);
					lst.add(info);
				}
				// Index 0 holds the friend list and index 1 the HttpPageParam parsed from the same
				// response. Success is set even when the list is empty.
				event.addReturnParam(lst);
				HttpPageParam p = new HttpPageParam(jo);
				event.addReturnParam(p);
				event.setSuccess(true);
			}
		}
		
	}
}
