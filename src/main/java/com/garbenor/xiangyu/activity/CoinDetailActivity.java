/*
 * Shows coin transaction history in four tabs (all, consume, recharge, award). Within each tab,
 * entries are grouped by day, and each day starts with a date header row. Each tab keeps its own
 * list. ChangeTab loads a tab's first page with offset 0 unless that tab has already loaded.
 * onBottomLoad asks for the next page, using the number of entries already held as the offset.
 * CommonHttpRunner performs the GET and turns the JSON into CoinDetail entries. onEventRunEnd
 * merges them into day groups through AddItems and records a success bit and a has-more bit for
 * each tab. MyListAdapter flattens the groups into header rows and entry rows.
 */
package com.garbenor.xiangyu.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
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

public class CoinDetailActivity extends BottomLoadActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		mIsCreateRefresh = false;
		super.onCreate(savedInstanceState);
		
		mAllList = new ArrayList<CoinDetailActivity.CoinDetailGroup>();
		mConsumeList = new ArrayList<CoinDetailActivity.CoinDetailGroup>();
		mRechargeList = new ArrayList<CoinDetailActivity.CoinDetailGroup>();
		mAwardList = new ArrayList<CoinDetailActivity.CoinDetailGroup>();
		
		// The runner and the listener are set up before ChangeTab(0) pushes the first request.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetCoinDetail, new CommonHttpRunner());
		addAndManageEventListener(XHEventCode.HTTP_GetCoinDetail);
		
		// Created here but attached to the list only after the first successful load.
		mAdapter = new MyListAdapter();
		mListView.setDivider(this.getResources().getDrawable(R.drawable.notification_line));
		mListView.setDividerHeight(SystemUtils.dipToPixel(this, 2));
		
		mListView.setCanRun(false);
		
		View v = findViewById(R.id.tab);
		if (v != null){
			mAllTab = (TextView)v.findViewById(R.id.textView1);
			mConsumeTab = (TextView)v.findViewById(R.id.textView2);
			mRechargeTab = (TextView)v.findViewById(R.id.textView3);
			mAwardTab = (TextView)v.findViewById(R.id.textView4);
			
			mAllTab.setOnClickListener(this);
			mConsumeTab.setOnClickListener(this);
			mRechargeTab.setOnClickListener(this);
			mAwardTab.setOnClickListener(this);
		}
		
		View iv = findViewById(R.id.ivIndicator);
		// Each indicator step is a quarter of the screen width, one per tab.
		mTabViewIndicator = new BaseActivity.TabIndicatorMoveRunnable(iv,SystemUtils.dipToPixel(this, 16),XApplication.getScreenWidth() / 4);
		
		// currentTab starts at -1, so this call passes the pos != currentTab check and loads tab
		// 0.
		ChangeTab(0);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute)
	{
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.buydetail;
	}
	
	// One bit per tab, set once that tab's list has been loaded successfully
	private int mGetListSuccessMask = 0;
	
	// One bit per tab, set while that tab has more entries to load at the bottom
	private int mHasMoreMask = 0;
	
	@Override
	public void onClick(View v)
	{
		if (v == mAllTab){
			ChangeTab(0);
		}else if (v == mConsumeTab){
			ChangeTab(1);
		}else if (v == mRechargeTab){
			ChangeTab(2);
		}else if (v == mAwardTab){
			ChangeTab(3);
		}
	}

	private void ChangeTab(int pos){
		// Clicking the tab that is already current does nothing.
		if (pos != currentTab){
			currentTab = pos;
			
			mTabViewIndicator.onTabChanged(pos);
			
			List<CoinDetailGroup> list = getCurrentList();
			// For example, a mask of binary 0101 means tabs 0 and 2 have loaded. Switching to tab
			// 2 reuses its cached list and restores its has-more state without a new request.
			if (list != null && (mGetListSuccessMask & (1 << currentTab)) != 0){
				mListView.hasMoreLoad((mHasMoreMask & (1 << currentTab)) != 0);
				mAdapter.notifyDataSetChanged();
			}else{
				// Offset 0 asks for the first page, and onEventRunEnd clears the tab's list before
				// filling it again.
				pushEventLoad(XHEventCode.HTTP_GetCoinDetail,currentTab,0);
				showXProgressDialog();
			}
		}
	}
	
	protected MyListAdapter mAdapter;
	protected int currentTab = -1;
	protected TextView mAllTab,mConsumeTab,mRechargeTab,mAwardTab;
	protected BaseActivity.TabIndicatorMoveRunnable mTabViewIndicator;
	
	private List<CoinDetailGroup> mAllList,mConsumeList,mRechargeList,mAwardList;
	
	private List<CoinDetailGroup> getCurrentList(){
		// Any value other than 0, 1 or 2 maps to the award list, including the initial -1.
		List<CoinDetailGroup> list = currentTab == 0 ? mAllList : (currentTab == 1) ? mConsumeList : (currentTab == 2) ? mRechargeList : mAwardList;
		return list;
	}
	
	/**
	 * Entries are grouped by day with a linear search over the existing groups. A day that is
	 * already present gets the entry appended, even when it arrives on a later page. A new day is
	 * added as a group at the end, so groups keep the order in which they arrive.
	 */
	private void AddItems(List<CoinDetail> list){
		List<CoinDetailGroup> currentList = getCurrentList();
		for (CoinDetail info : list) {
			String dateString = info.getDateString();
			boolean bFound = false;
			for (CoinDetailGroup group : currentList) {
				if (group.time.equalsIgnoreCase(dateString)){
					group.add(info);
					bFound = true;
					break;
				}
			}
			if (!bFound){
				CoinDetailGroup group = new CoinDetailGroup(dateString);
				group.add(info);
				currentList.add(group);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event)
	{
		super.onEventRunEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_GetCoinDetail)
		{
			dismissXProgressDialog();
			if (event.isSuccess()){
				if (mListView.getAdapter() == null){
					mListView.setAdapter(mAdapter);
				}
				
				int type = (Integer)event.getParamAtIndex(0);
				// A response for a tab that is no longer current is dropped along with its data.
				// No success bit is set for it, so switching back to that tab fetches it again.
				if (type == currentTab){
					int num = (Integer)event.getParamAtIndex(1);
					boolean hasmore = (Boolean)event.getReturnParamAtIndex(1);
					
					List<CoinDetailGroup> currentList = getCurrentList();
					if (num == 0){
						currentList.clear();
					}
					List<CoinDetail> list = (List<CoinDetail>)event.getReturnParamAtIndex(0);
					if (list.size() > 0){
						AddItems(list);
					}else{
						// An empty page forces has-more to false, whatever the server reported.
						hasmore = false;
					}
					mListView.hasMoreLoad(hasmore);
					if (hasmore){
						mHasMoreMask |= (1 << currentTab);
					}else{
						mHasMoreMask &= ~(1 << currentTab);
					}
					mAdapter.notifyDataSetChanged();
					
					mGetListSuccessMask |= (1 << currentTab);
				}
			}
		}
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView lv)
	{
		// The offset counts entries, not rows. For example, groups holding 3 and 2 entries give an
		// offset of 5.
		int num = 0;
		
		List<CoinDetailGroup> list = getCurrentList();
		for (CoinDetailGroup group : list) {
			num += group.group.size();
		}
		
		pushEventLoad(XHEventCode.HTTP_GetCoinDetail,currentTab, num);
	}

	@Override
	public void onStartRun(PulldownableListView lv)
	{
		
	}
	
	private static class CoinDetail{
		public String name;
		public long time;
		public int coin;
		public boolean bAdd;
		
		public CoinDetail(String name,long time,int coin,boolean add){
			this.name = name;
			this.time = time;
			this.coin = coin;
			bAdd = add;
		}
		
		@SuppressLint("DefaultLocale")
		public String getDateString(){
			// time holds seconds and is converted to milliseconds. The deprecated Date getters
			// return the year minus 1900 and a 0-based month, so both are corrected here. The
			// result is year-MM-dd, with month and day padded to two digits.
			Date date = new Date(time * 1000);
			return String.format("%d-%02d-%02d", date.getYear() + 1900,date.getMonth() + 1,date.getDate());
		}
	}
	
	private static class CoinDetailGroup{
		public String time;
		public List<CoinDetailActivity.CoinDetail> group;
		
		public CoinDetailGroup(String time){
			this.time = time;
			this.group = new ArrayList<CoinDetailActivity.CoinDetail>();
		}
		public void add(CoinDetail info){
			group.add(info);
		}
	}
	
	private class CommonHttpRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception
		{
			if (event.getEventCode() == XHEventCode.HTTP_GetCoinDetail){
				int type = (Integer)event.getParamAtIndex(0);
				int num = (Integer)event.getParamAtIndex(1);
				
				String url = String.format("http://admin.coinrecords.example/api/api.php?m=Money&a=recordinfo&num=%d&type=%d", num,type);
				
				JSONObject jsonObject = doGet(url);
				// The event is marked successful only if "ok" is true and both "data" and
				// "hasmore" are present. Otherwise onEventRunEnd only dismisses the progress
				// dialog.
				if (jsonObject.has("ok") && jsonObject.getBoolean("ok")){
					if (jsonObject.has("data") && jsonObject.has("hasmore")){
						JSONArray jsonArray;
						// If "data" is not an array, an empty list is used, which onEventRunEnd
						// then treats as no more entries.
						try {
							jsonArray = jsonObject.getJSONArray("data");
						} catch (Exception e) {
							jsonArray = new JSONArray();
						}
						
						List<CoinDetail> list = new ArrayList<CoinDetailActivity.CoinDetail>();
						int count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							JSONObject o = jsonArray.getJSONObject(i);
							String name = o.getString("name");
							long time = o.getLong("time");
							int coin = o.getInt("money");
							boolean bAdd = false;
							// Known name keys are replaced with localized strings, and any other
							// name is kept as sent. bAdd becomes true only for the recharge, day,
							// online, binding and gain keys.
							if ("money_focus".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_focus);
							}else if ("money_gift".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_gift);
							}else if ("money_nearby".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_nearby);
							}else if ("money_accosted".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_accosted);
							}else if ("money_index".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_index);
							}else if ("money_bubble".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_bubble);
							}else if ("money_chatbackground".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_chatbackground);
							}else if ("money_send".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_send);
							}else if ("money_chatgift".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_chatgift);
							}else if ("money_creategroup".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_creategroup);
							}else if ("money_editgroup".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_editgroup);
							}else if ("money_recharge".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_recharge);
								bAdd = true;
							}else if ("money_day".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_day);
								bAdd = true;
							}else if ("money_online".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_online);
								bAdd = true;
							}else if ("money_binding".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_binding);
								bAdd = true;
							}else if ("money_gain".equalsIgnoreCase(name)){
								name = CoinDetailActivity.this.getResources().getString(R.string.money_gain);
								bAdd = true;
							}
							
							list.add(new CoinDetail(name, time, coin, bAdd));
						}
						
						// The order of the return values matters: the list is at index 0 and
						// has-more at index 1, which is where onEventRunEnd reads them.
						event.addReturnParam(list);
						event.addReturnParam(jsonObject.getBoolean("hasmore"));
						event.setSuccess(true);
					}
				}
			}
		}
		
	}

	private class MyListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			int count = 0;
			List<com.garbenor.xiangyu.activity.CoinDetailActivity.CoinDetailGroup> list = getCurrentList();
			if (list != null){
				for (CoinDetailGroup group : list) {
					// Each group adds one header row on top of its entries. For example, groups of
					// 3 and 2 entries give 7 rows.
					count += group.group.size() + 1;
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		// Each group occupies one header row (its date) followed by its entries
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			List<com.garbenor.xiangyu.activity.CoinDetailActivity.CoinDetailGroup> list = getCurrentList();
			for (CoinDetailGroup group : list) {
				// The loop walks the groups and subtracts each skipped group's row count. For
				// example, with group sizes 3 and 2, position 5 becomes 1 in the second group,
				// which is its first entry. Position 4 becomes 0 there, which is that group's
				// header.
				if (position == 0){
					convertView = LayoutInflater.from(CoinDetailActivity.this.getParent()).inflate(R.layout.adapter_props_buy_head_item, null);
					TextView tv = (TextView)convertView.findViewById(R.id.textView1);
					tv.setText(group.time);
					break;
				}else if (position > group.group.size() ){
					position -= group.group.size() + 1;
				}else{
					CoinDetail info = group.group.get(position - 1);
					convertView = LayoutInflater.from(CoinDetailActivity.this.getParent()).inflate(R.layout.adapter_props_buy_item, null);
					TextView tv = (TextView)convertView.findViewById(R.id.textView1);
					tv.setText(info.name);
					tv = (TextView)convertView.findViewById(R.id.textView2);
					// A "+" is prefixed only to entries with bAdd set. For example, 50 coins shows
					// as "+50" followed by the gold label, and a spending entry shows as "50" with
					// the same label.
					tv.setText(String.format("%s%d %s", info.bAdd ? "+":"",info.coin,CoinDetailActivity.this.getResources().getString(R.string.gold)));
					tv.setTextColor(Color.rgb(45, 145, 173));
					break;
				}
			}
			return convertView;
		}
	}
}
