/*
 * Lists the user's followed contacts in one ListView split into a merchant section and then a
 * friend section, each with a one-row header. Pages from HTTP_GetAttentionList (refresh on
 * pull-down, next page on scroll to the bottom) are stored unfiltered in mAllItem. handleItems
 * then passes them through onFilterItems and routes each by isStore. Typing in the search box
 * rebuilds both sections from mAllItem, and each header is visible only while its section has
 * items. Tapping a row opens a chat, and tapping an avatar opens a home page.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.MyFriendAdapter;
import com.garbenor.xiangyu.model.MyFriend;

import java.util.List;

/**关注*/
public class AttentionActivity extends BaseMyFriendActivity<MyFriend> 
	implements MyFriendAdapter.onHeadViewClicked{

	private MyFriendAdapter mAttentionAdapter;
	private MyFriendAdapter mMerchantAdapter;
	private TypeBarAdapter mAttentionTypeAdapter;
	private TypeBarAdapter mMerchantTypeAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.no_attention);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.attention;
	}
	
	/**
	 * Section order here sets list order: merchant header, merchants, friend header, friends.
	 */
	@Override
	protected void onSetAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		
		mMerchantTypeAdapter = new TypeBarAdapter(R.string.business);
		sectionAdapter.addSection(mMerchantTypeAdapter);
		
		mMerchantAdapter = new MyFriendAdapter();
		mMerchantAdapter.setmHeadViewClicked(this);
		sectionAdapter.addSection(mMerchantAdapter);
		
		mAttentionTypeAdapter = new TypeBarAdapter(R.string.friend);
		sectionAdapter.addSection(mAttentionTypeAdapter);
		
		mAttentionAdapter = new MyFriendAdapter();
		mAttentionAdapter.setmHeadViewClicked(this);
		sectionAdapter.addSection(mAttentionAdapter);
		
		mListView.setAdapter(sectionAdapter);
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_GetAttentionList, mHttpPageParam.getLast());
	}
	
	@Override
	public void onStartRun(PulldownableListView listView) {
		pushEventRefresh(XHEventCode.HTTP_GetAttentionList);
	}
	
	/**
	 * Replaces the unfiltered store and empties both sections before refilling, so a refresh
	 * leaves no stale rows.
	 */
	@Override
	protected void onReplaceAllItem(List<MyFriend> chats) {
		mAllItem.clear();
		mAllItem.addAll(chats);
		
		mMerchantAdapter.clear();
		mAttentionAdapter.clear();
		handleItems(chats);
		
	}
	
	/**
	 * Appended pages are added on top of the current section contents without clearing them.
	 */
	@Override
	protected void onAddAllItem(List<MyFriend> chats) {
		mAllItem.addAll(chats);
		
		handleItems(chats);
	}
	
	/**
	 * Header visibility is recomputed after every batch, e.g. a filter that leaves zero merchants
	 * collapses the merchant header.
	 */
	protected void handleItems(List<MyFriend> chats){
		for(MyFriend m : onFilterItems(chats)){
			if(m.isStore()){
				mMerchantAdapter.addItem(m);
			}else{
				mAttentionAdapter.addItem(m);
			}
		}
		mMerchantTypeAdapter.show(mMerchantAdapter.getCount() > 0);
		mAttentionTypeAdapter.show(mAttentionAdapter.getCount() > 0);
	}
	
	/**
	 * Rebuilds from mAllItem instead of the current rows, so widening the search text brings back
	 * rows that an earlier filter dropped.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mMerchantAdapter.clear();
		mAttentionAdapter.clear();
		
		handleItems(mAllItem);
	}

	@Override
	public void headViewClicked(MyFriend f) {
		if(f.isStore()){
			XHUtils.launchMerchantHomePage(f.getSid());
		}else{
			XHUtils.launchHomePage(f);
		}
	}
	
	/**
	 * Returns a separate adapter with the same avatar callback; the list itself shows the section
	 * adapter set in onSetAdapter.
	 */
	@Override
	protected SetBaseAdapter<MyFriend> onCreateAdapter() {
		MyFriendAdapter adapter = new MyFriendAdapter();
		adapter.setmHeadViewClicked(this);
		return adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows return null from TypeBarAdapter.getItem, so the null and type check filters
		// out clicks on them.
		Object o = parent.getItemAtPosition(position);
		if(o != null && o instanceof MyFriend){
			MyFriend ido = (MyFriend) o;
			
			// A merchant without a binding cannot be chatted with and only gets a toast; every
			// other contact opens XHSingleChatActivity in the group with its id and name.
			if(ido.isStore() && !ido.isBind()){
				mToastManager.show(R.string.toast_merchant_no_chat);
			}else{
				Bundle b = new Bundle();
				b.putString("id", ido.getId());
				b.putString("name", ido.getName());
				
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, XHSingleChatActivity.class, b);
			}
		}
	}
	
	/**
	 * A section header that always reports one row. When hidden, it collapses to zero height with
	 * no background or text instead of leaving the adapter, so the row count stays fixed.
	 */
	private static class TypeBarAdapter extends BaseAdapter{
		
		private int mResId;
		private boolean mIsShow;
		
		public TypeBarAdapter(int resId) {
			mResId = resId;
		}
		
		public void show(boolean bShow){
			mIsShow = bShow;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The text is set on first inflation and set again on every show, so a recycled view
			// always carries this header's string.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_attention_typebar, null);
				TextView tv = (TextView) convertView;
				tv.setText(mResId);
			}
			TextView tv = (TextView) convertView;
			if(mIsShow){
				tv.setMaxHeight(Integer.MAX_VALUE);
				tv.setBackgroundResource(R.drawable.general_category);
				tv.setText(mResId);
			}else{
				tv.setMaxHeight(0);
				tv.setBackgroundResource(0);
				tv.setText(null);
			}
			return convertView;
		}
	}
	
}
