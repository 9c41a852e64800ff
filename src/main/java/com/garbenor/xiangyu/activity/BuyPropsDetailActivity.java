/*
 * Shows the user's prop purchase history as a list of per-day sections, loading it page by page
 * from the server. CommonHttpRunner fetches one page starting at a given item offset.
 * onOneRefreshEventEnd parses each record and files it into mList, one BuyPropsGroup per calendar
 * day. MyListAdapter then flattens mList into header rows and purchase rows. A pull refresh asks
 * for offset 0 and clears the list first, while onBottomLoad asks for the number of items already
 * held, so mList must stay the only record of what has been loaded.
 */
package com.garbenor.xiangyu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyPropsDetailActivity extends BottomLoadActivity{

	/**
	 * Day groups in first-seen order. Both the adapter's position arithmetic and the paging offset
	 * are derived from this list.
	 */
	private List<BuyPropsGroup> mList;
	private MyListAdapter mAdapter;
	
	@Override
	public void onClick(View view) {
		
	}
	
	/**
	 * One section of the list: a day string, as made by getDateString, and the purchases that fall
	 * on that day.
	 */
	private static class BuyPropsGroup
	{
		public String time;
		public List<BuyPropsInfo> group;
		
		public BuyPropsGroup(String t)
		{
			time = t;
			group = new ArrayList<BuyPropsDetailActivity.BuyPropsInfo>();
		}
		
		public void AddProps(BuyPropsInfo info)
		{
			group.add(info);
		}
	}
	
	/**
	 * One parsed purchase record. timeStamp is in seconds, and name has already been swapped for a
	 * localized label for known type-2 items.
	 */
	private static class BuyPropsInfo
	{
		public int type;
		public String name;
		public int money;
		public long timeStamp;
		
		public BuyPropsInfo(int type, String name, int money, long timeStamp )
		{
			this.type = type;
			this.name = name;
			this.money = money;
			this.timeStamp = timeStamp;
		}
		
		@SuppressLint("DefaultLocale")
		public String getDateString()
		{
			// The stored seconds are scaled to milliseconds for Date. The deprecated getters then
			// read the fields in the device's local time zone.
			Date buyTime = new Date(timeStamp*1000);
			int month = buyTime.getMonth() + 1;
			int day = buyTime.getDate();
			// getYear counts from 1900 and getMonth counts from zero, hence the two corrections.
			// The padding turns month index 2 into "03", so every day in the same month and year
			// compares equal as text.
			return String.format("%d-%02d-%02d", buyTime.getYear() + 1900, month, day); 
		}
	}
	
	
	public class CommonHttpRunner extends HttpRunner{
		
		@SuppressLint("DefaultLocale")
		@Override
		public void onEventRun(Event event) throws Exception {
			
			if (event.getEventCode() == XHEventCode.HTTP_GetPropsBuyDetail) {
				// num is the offset of the first record wanted: 0 for a refresh, or the count of
				// items already loaded for a bottom load.
				int num = (Integer) event.getParamAtIndex(0);
				String url = String.format("http://admin.service.example/api/api.php?m=Shop&a=buyrecord&num=%d", num);

				JSONObject jobj = doGet(url);
				JSONArray arr ;
				// A reply with no usable "data" array is treated as an empty page rather than a
				// failure.
				try{
					arr = jobj.getJSONArray("data");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					arr = new JSONArray();
				}
				
				// The return order matters: index 0 is the hasmore flag and index 1 is the array,
				// and onOneRefreshEventEnd reads them back in that order.
				event.addReturnParam(jobj.getBoolean("hasmore"));
				event.addReturnParam(arr);
				event.setSuccess(true);
			}
		}
	}
	
	/**
	 * Finds the group by a linear, case-insensitive match on the day string and appends the record
	 * to it. Only when no group matches does it create a new one at the end. Records from the same
	 * day therefore share one section even when they arrive in different pages.
	 */
	private void AddProps(BuyPropsInfo props)
	{
		String buyTime = props.getDateString();
		for (BuyPropsGroup item: mList)
		{
			if (item.time.equalsIgnoreCase(buyTime))
			{
				item.AddProps(props);
				return;
			}
		}
		BuyPropsGroup group = new BuyPropsGroup(buyTime);
		mList.add(group);
		group.AddProps(props);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the base class already sees the value while it is creating
		// the activity.
		mIsCreateRefresh = false;
		super.onCreate(savedInstanceState);
		
		addTextButtonInTitleRight(R.string.explanation);
		
		mList = new ArrayList<BuyPropsDetailActivity.BuyPropsGroup>();
		mListView.setDivider(getResources().getDrawable(R.drawable.notification_line));
		mListView.setDividerHeight(SystemUtils.dipToPixel(this, 2));
		mAdapter = new MyListAdapter();
		mListView.setAdapter(mAdapter);
		
		// The runner and the listener are registered before startRun, so the first load's event
		// has both a handler and a receiver.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetPropsBuyDetail, new CommonHttpRunner());
		addAndManageEventListener(XHEventCode.HTTP_GetPropsBuyDetail);
		mListView.startRun();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mTitleTextStringId = R.string.buydetail;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		requestOpenHelp(11);
	}
	
	@Override
	public void onStartRun(PulldownableListView view) {
		
		// Offset 0 marks a fresh load, and onOneRefreshEventEnd clears mList when it sees it.
		pushEventRefresh(XHEventCode.HTTP_GetPropsBuyDetail, 0);
	}
	
	/**
	 * Shows the empty-content text only when there are no groups. It is called after every load,
	 * successful or not.
	 */
	private void CheckData()
	{
		TextView tv = (TextView)findViewById(R.id.textView1);
		if(mList.size() == 0)
		{
			tv.setText(R.string.no_content);
		}
		else
		{
			tv.setText("");
		}
	}

	@Override
	protected void onOneRefreshEventEnd(Event event) {
		
		super.onOneRefreshEventEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_GetPropsBuyDetail) {
			if (event.isSuccess()) {
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(0);
				JSONArray arr = (JSONArray) event.getReturnParamAtIndex(1);
				int counts = arr.length();
				int num = (Integer) event.getParamAtIndex(0);
				// An offset of 0 replaces the whole list; any other offset appends to what is
				// already held.
				if (0 == num) {
					mList.clear();
				}

				int i;
				for (i = 0; i < counts; i++) {
					// A malformed record is skipped on its own, and the rest of the page still
					// loads.
					try {
						JSONObject job = arr.getJSONObject(i);
						int type = job.getInt("type");
						String name = job.getString("name");
						int money = job.getInt("money");
						long time = job.getLong("time");
						
						// For type 2, the known server names are replaced by localized strings.
						// Unknown names are kept as they came.
						if (2 == type) {
							if ("bubble_1_gougou".equalsIgnoreCase(name)) {
								name = getResources().getString(R.string.bubble_hllp);
							} else if ("bubble_2_hema".equalsIgnoreCase(name)) {
								name = getResources().getString(R.string.bubble_wxhm);
							} else if ("bubble_3_mao".equalsIgnoreCase(name)) {
								name = getResources().getString(R.string.bubble_yght);
							} else if ("bubble_4_qiqiu".equalsIgnoreCase(name)) {
								name = getResources().getString(R.string.bubble_sxpy);
							} else if ("bubble_5_shayu".equalsIgnoreCase(name)) {
								name = getResources().getString(R.string.bubble_sszy);
							} else if ("bubble_6_haitun".equalsIgnoreCase(name)) {
								name = getResources().getString(R.string.bubble_qxnm);
							} else if ("bubble_7_kafei".equalsIgnoreCase(name)) {
								name = getResources().getString(R.string.bubble_ppy);
							} else if ("bubble_8_yu".equalsIgnoreCase(name)) {
								name = getResources().getString(R.string.bubble_ydyf);
							}
						}

						BuyPropsInfo curProps = new BuyPropsInfo(type, name, money, time);
						 
						AddProps(curProps);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// After the loop, i equals the page length, so an empty page forces hasmore to
				// false and stops further bottom loads.
				if (0 == i) {
					// no data
					hasmore = false;
				}

				mListView.hasMoreLoad(hasmore);
				
				mAdapter.notifyDataSetChanged();
				mListView.endLoad();
			}
			
			CheckData();
		}
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// The offset is the total number of records held. With groups of 3 and 2 items, the next
		// page starts at 5.
		int num = 0;
		for(BuyPropsGroup group : mList)
		{
			num += group.group.size();
		}
		pushEventRefresh(XHEventCode.HTTP_GetPropsBuyDetail, num);
	}
	
	private class MyListAdapter extends BaseAdapter{

		/**
		 * Each group takes one header row plus one row per item. Groups of 3 and 2 items give 4 +
		 * 3 = 7 rows.
		 */
		@Override
		public int getCount() {
			int count = 0;
			for(BuyPropsGroup group : mList)
			{
				count += group.group.size() + 1;
			}
			
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		// 0 for a date header row, 1 for a purchase row
		@Override
		public int getItemViewType(int position) {
			int type = 0;
			for(BuyPropsGroup group : mList)
			{
				if(position == 0)
				{
					break;
				}
				// Skips past a whole group. Tracing groups of 3 and 2: position 5 becomes 1 and
				// then −2, giving a purchase row. Position 4 becomes 0, which then hits the header
				// check in the second group.
				position -= group.group.size() + 1;
				if(position < 0)
				{
					type = 1;
					break;
				}
			}
			
			return type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			for(BuyPropsGroup group : mList)
			{
				if(position == 0)
				{
					// A new view is inflated on every call, whichever row type it is. Inflating
					// from the parent activity's context fits this activity being shown inside a
					// parent.
					convertView = LayoutInflater.from(BuyPropsDetailActivity.this.getParent()).inflate(R.layout.adapter_props_buy_head_item, null);
					
					TextView tv = (TextView)convertView.findViewById(R.id.textView1);
					tv.setText(group.time);
					break;
				}
				
				// A position past this group's last item belongs to a later group, so it drops
				// this group's header and items and moves on. Position 5 with groups of 3 and 2
				// becomes 1 here, which is item 0 of the second group.
				if(position > group.group.size())
				{
					position -= group.group.size() + 1;
					continue;
				}
				
				BuyPropsInfo info = group.group.get(position - 1);
				
				convertView = LayoutInflater.from(BuyPropsDetailActivity.this.getParent()).inflate(R.layout.adapter_props_buy_item, null);
				TextView tv = (TextView)convertView.findViewById(R.id.textView1);
				String name ;
				
				// The label prefix depends on type: 1 uses market_hp, 3 uses chat_scheme, and
				// every other type uses chat_speach.
				if(info.type == 1)
					name = String.format("%s%s-%s", getResources().getString(R.string.buy),getResources().getString(R.string.market_hp),info.name);
				else if (info.type == 3) {
					name = String.format("%s%s-%s", getResources().getString(R.string.buy),getResources().getString(R.string.chat_scheme),info.name);
				}
				else
					name = String.format("%s%s-%s", getResources().getString(R.string.buy),getResources().getString(R.string.chat_speach),info.name);
						
				tv.setText(name);
				tv = (TextView)convertView.findViewById(R.id.textView2);
				// The amount is shown as a deduction, for example "-50" followed by the gold
				// string.
				tv.setText(String.format("-%d %s", info.money, getResources().getString(R.string.gold)));
				
				break;
			}
			
			return convertView;
		}
		
	}

}
