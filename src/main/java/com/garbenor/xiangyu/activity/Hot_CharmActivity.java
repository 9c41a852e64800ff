/*
 * Lists the charm ranking below a single row filled by HTTP_GetMyCharm, with both adapters
 * combined in one SectionAdapter. A pull-to-refresh resets the page cursor and requests the first
 * ranking page together with that row. Scrolling to the bottom requests the next page with the
 * stored cursor. Refresh replies replace the ranking, bottom-load replies append to it, and both
 * take the next cursor from the reply's HttpPageParam. Tapping a ranked entry opens
 * OtherHomePageActivity inside the activity group.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.CharmAdapter_Grid;
import com.garbenor.xiangyu.adapter.CharmAdapter_List;
import com.garbenor.xiangyu.adapter.MyCharmAdapter;
import com.garbenor.xiangyu.model.Charm;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MyCharm;

import java.util.List;

public class Hot_CharmActivity extends BottomLoadActivity implements CharmAdapter_Grid.OnGridItemClick , CharmAdapter_List.OnListItemClick{
	private SectionAdapter charmAdapter = null;
	private CharmAdapter_List allcharmAdapter_list = null;
	private SetBaseAdapter<Charm> currentAdapter = null;
	private MyCharmAdapter mycharmAdapter = null;
	/**
	 * Paging cursor for HTTP_GetCharmRank. "0" asks for the first page, and each successful reply
	 * carrying an HttpPageParam replaces it with that param's last value.
	 */
	private String last = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allcharmAdapter_list = new CharmAdapter_List(this);
		allcharmAdapter_list.setOnListItemClick(this);
		currentAdapter = allcharmAdapter_list;
		mycharmAdapter = new MyCharmAdapter(this);
		charmAdapter = new SectionAdapter();
		// The order of the sections sets the layout: the HTTP_GetMyCharm row comes before the
		// ranking rows.
		charmAdapter.addSection(mycharmAdapter);
		charmAdapter.addSection(currentAdapter);
		mListView.setAdapter(charmAdapter);
		
		setNoResultTextId(R.string.no_user_phone);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba)
	{
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.hot_glamour;
		
	}

	@Override
	public void onStartRun(PulldownableListView view)
	{
		// Reset before sending so that a refresh starts from the first page, even after several
		// bottom loads.
		last = "0";
		pushEventRefresh(XHEventCode.HTTP_GetCharmRank,last);
		pushEventRefresh(XHEventCode.HTTP_GetMyCharm);
		
	}

	@Override
	public void onClick(View v)
	{
		
	}


	/**
	 * List and grid taps do the same thing: they pass the entry's id as "id" to
	 * OtherHomePageActivity.
	 */
	@Override
	public void onListItemClick(Charm charm) 
	{
		Bundle bundle = new Bundle();
		bundle.putString("id", charm.getId());
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				OtherHomePageActivity.class, bundle,
				0, false);
		
	}


	@Override
	public void onGridItemClick(Charm charm) {
		Bundle bundle = new Bundle();
		bundle.putString("id", charm.getId());
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				OtherHomePageActivity.class, bundle,
				0, false);
		
	}


	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_GetCharmRank,last);
		
	}


	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
			if(event.isSuccess())
			{
				// Here the ranking list is found by its type, while the refresh handler reads it
				// from return index 1.
				List<Charm> charms = event.findReturnParam(List.class);
				allcharmAdapter_list.addAll(charms);
				HttpPageParam p = event.findReturnParam(HttpPageParam.class);
		    	// Without a page param the cursor is kept, so the next bottom load sends the same
		    	// value again.
		    	if(p!=null)
		    		last=p.getLast();
			}
	}

	
	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_GetMyCharm)
		{
   			if(event.isSuccess())
    		{
    			// The HTTP_GetMyCharm reply carries its entry at return index 0.
    			mycharmAdapter.setCharm((MyCharm)event.getReturnParamAtIndex(0));
    			
    		}		
		}		
   	else if(event.getEventCode() == XHEventCode.HTTP_GetCharmRank)
		{
		
    		if(event.isSuccess())
    		{
    			allcharmAdapter_list.replaceAll((List<Charm>)event.getReturnParamAtIndex(1));
    			HttpPageParam p = event.findReturnParam(HttpPageParam.class);
    	    	if(p!=null)
    	    		last=p.getLast();
    			
    		}
		}

	}


}
