/*
 * Lists the players tied to one id taken from the "aid" extra, paging through HTTP_GameUserlist
 * with a "last" cursor that a pull-down refresh resets to "0". Refresh results replace the
 * GroundListViewAdapter contents in onOneRefreshEventEnd, and bottom loads append in
 * onBottomLoadEventEnd; both update the cursor only on success. Tapping a player opens
 * OtherHomePageActivity with that player's id.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.GroundListViewAdapter;
import com.garbenor.xiangyu.model.GroundUser;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.List;

// 所有的玩家
public class GameUserListActivity extends BottomLoadActivity {

	private GroundListViewAdapter adapter;
	private String last;
	/**
	 * Default id, replaced by the "aid" extra when the intent carries one.
	 */
	private String aid="1";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(getIntent().hasExtra("aid")){
			aid=getIntent().getStringExtra("aid");
		}
		else{
			// Without an "aid" extra the activity is finished, though super.onCreate and the
			// adapter setup below still run.
			finish();
		}
		super.onCreate(savedInstanceState);
		
		adapter = new GroundListViewAdapter(this);
		mListView.setAdapter(adapter);

	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_GameUserlist,aid,last);
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		last = "0";
		pushEventRefresh(XHEventCode.HTTP_GameUserlist,aid,last);

	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.game_userlist;
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// One is taken from the position to reach the adapter index, so row 1 is the first player.
		GroundUser friend  = (GroundUser) adapter.getItem(position-1);
		Bundle b = new Bundle();
		b.putString("id", friend.getId());
		launchActivity(OtherHomePageActivity.class, b);
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		
		if(event.isSuccess()){
			HttpPageParam httpPageParam  =  event.findReturnParam(HttpPageParam.class);
			if(httpPageParam!=null){
				last = httpPageParam.getLast();
			}
			
			adapter.addAll((List<GroundUser>)event.getReturnParamAtIndex(0));
			
		}
		
	}
	
	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			HttpPageParam httpPageParam  = event.findReturnParam(HttpPageParam.class);
			if(httpPageParam!=null){
				last = httpPageParam.getLast();
			}
			adapter.replaceAll((List<GroundUser>) event.getReturnParamAtIndex(0));
			
		}
	}
	

}
