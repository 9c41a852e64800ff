/*
 * Lists the wealth ranking below a single row filled by HTTP_GetMyWealth, with both adapters
 * combined in one SectionAdapter. A refresh resets the cursor to "0" and requests both. A bottom
 * load sends the stored cursor for the next ranking page. Refresh replies replace the ranking and
 * bottom-load replies append to it, both reading the list from return index 1. Tapping an entry
 * opens OtherHomePageActivity with its id.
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
import com.garbenor.xiangyu.adapter.MyWealthAdapter;
import com.garbenor.xiangyu.adapter.WealthAdapter_List;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MyWealth;
import com.garbenor.xiangyu.model.Wealth;

import java.util.List;

public class Hot_WealthActivity extends BottomLoadActivity implements WealthAdapter_List.OnListItemClick {
	private SectionAdapter wealthAdapter = null;
	private WealthAdapter_List allwealthAdapter_list = null;
	private SetBaseAdapter<Wealth> currentAdapter = null;
	private MyWealthAdapter myWealthAdapter = null;
	/**
	 * Paging cursor for HTTP_GetWealthRank. "0" means the first page, and it is replaced by the
	 * last value of each reply that carries an HttpPageParam.
	 */
	private String last = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allwealthAdapter_list = new WealthAdapter_List(this);
		allwealthAdapter_list.setOnListItemClick(this);
		currentAdapter = allwealthAdapter_list;
		myWealthAdapter = new MyWealthAdapter(this);
		wealthAdapter = new SectionAdapter();
		// The HTTP_GetMyWealth row is placed before the ranking rows.
		wealthAdapter.addSection(myWealthAdapter);
		wealthAdapter.addSection(currentAdapter);
		mListView.setAdapter(wealthAdapter);
		setNoResultTextId(R.string.no_user_phone);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.hot_wealth;

	}

	@Override
	public void onStartRun(PulldownableListView view) {
		// Reset first so that a pull-to-refresh always asks for the first page.
		last = "0";
		pushEventRefresh(XHEventCode.HTTP_GetWealthRank, last);
		pushEventRefresh(XHEventCode.HTTP_GetMyWealth);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onListItemClick(Wealth wealth) {
		Bundle bundle = new Bundle();
		bundle.putString("id", wealth.getId());
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				OtherHomePageActivity.class, bundle,
				0, false);

	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_GetWealthRank, last);
		
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);

		if (event.isSuccess()) {
			// A reply without a page param appends its rows but leaves the cursor unchanged.
			allwealthAdapter_list.addAll((List<Wealth>)event.getReturnParamAtIndex(1));
			HttpPageParam p = event.findReturnParam(HttpPageParam.class);
	    	if(p!=null)
	    		last=p.getLast();

		}

	}
	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_GetMyWealth) {
			if (event.isSuccess()) {
				// The own-wealth entry is read from return index 0.
				myWealthAdapter
				.setWealth((MyWealth) event.getReturnParamAtIndex(0));
			}
		}		
   	else if(event.getEventCode() == XHEventCode.HTTP_GetWealthRank)
		{
		
    		if(event.isSuccess())
    		{
    			allwealthAdapter_list.replaceAll((List<Wealth>)event.getReturnParamAtIndex(1));
    			HttpPageParam p = event.findReturnParam(HttpPageParam.class);
    	    	// Only the refresh reply sets whether further pages may load; bottom loads just
    	    	// move the cursor.
    	    	if(p!=null){
    	    		last=p.getLast();
    	    		mListView.hasMoreLoad(p.hasMore());
    	    	}
    			
    		}
		}
}
}
