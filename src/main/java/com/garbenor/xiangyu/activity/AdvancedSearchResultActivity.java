/*
 * Shows the users found by an advanced search, four per list row. It starts from a result page
 * passed in the launching intent, then refreshes or pages through events pushed with the same
 * event code and search condition. onCreate reads the code, users, condition and page parameter
 * from the intent and fills the adapter. Pulling down sends a refresh from "0", and reaching the
 * bottom sends a load from the last page marker; the two event-end callbacks then replace or
 * append users. Tapping a cell reads the UserInfo kept as that cell's tag and opens that user's
 * home page.
 */
package com.garbenor.xiangyu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.UrlImageAdapter;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MyPerson;
import com.garbenor.xiangyu.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvancedSearchResultActivity extends BottomLoadActivity{

	private HomePageMyPersonAdapter mAdapter;
	private UserInfo mCondition;
	private int mEventCode;
	
	private ArrayList<UserInfo> mUsers;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate runs, because the base setup reads it; the first page here
		// comes from the intent instead.
		mIsCreateRefresh = false;
		super.onCreate(savedInstanceState);

		setNoResultTextId();
		mEventCode = getIntent().getIntExtra("code", 0);
		mUsers = (ArrayList<UserInfo>)getIntent().getSerializableExtra("Users");
		mCondition = (UserInfo)getIntent().getSerializableExtra("condition");
		// The page extra is read only when users came back, so with an empty list mHttpPageParam
		// keeps whatever the base class set.
		if(mUsers.size() == 0){
			onShowNoResultView();
		}else{
			mHttpPageParam = (HttpPageParam)getIntent().getSerializableExtra("page");
			mListView.hasMoreLoad(mHttpPageParam.hasMore());
			// The header shows how many users have arrived so far; it is updated later only once
			// no more pages remain.
			mListView.setText(getString(R.string.search_user_count, mUsers.size()));
		}
		
		mAdapter = new HomePageMyPersonAdapter();
		// The adapter keeps one flat list of users, and getCount groups them into rows of four.
		mAdapter.addAll(mUsers);
		
		mListView.setFooterDividersEnabled(false);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.general_line_4));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mTitleTextStringId = R.string.search_result;
	}
	
	/**
	 * Takes the value stored under "person" in each map, in order, and casts it to MyPerson; an
	 * empty input gives an empty list.
	 */
	protected List<MyPerson> toPersons(ArrayList<HashMap<String, Object>> listHashObj){
		ArrayList<MyPerson> listPersons = new ArrayList<MyPerson>();
		for(HashMap<String, Object> map : listHashObj){
			MyPerson mp = (MyPerson)map.get("person");
			listPersons.add(mp);
		}
		return listPersons;
	}
	
	@Override
	public void onClick(View v) {
		// Only views whose tag is a UserInfo respond, so an empty cell, whose tag is null, does
		// nothing.
		Object obj = v.getTag();
		if(obj != null){
			if(obj instanceof UserInfo){
				UserInfo person = (UserInfo)obj;
				Bundle b = new Bundle();
				b.putString("id", person.getUid());
				launchActivity(OtherHomePageActivity.class, b);
			
			}
		}
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// The next page is asked for with the same code and condition as the first search,
		// starting after mHttpPageParam.getLast().
		if(mListView.hasMore()){
			pushEventLoad(mEventCode, mCondition, mHttpPageParam.getLast());
		}
	}
	
	@Override
	public void onStartRun(PulldownableListView listView) {
		// A refresh starts over with "0" as the page marker.
		pushEventRefresh(mEventCode, mCondition,"0");
	}
	
	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		// Other event codes are left to the base class; only results for this search are applied.
		if(event.getEventCode() == mEventCode){
			ArrayList<UserInfo> users = (ArrayList<UserInfo>)event.getReturnParamAtIndex(0);
			// replaceAll drops every page loaded before, so after a refresh the list holds only
			// the new first page.
			mAdapter.replaceAll(users);
			if(!mListView.hasMore()){
				mListView.setText(getString(R.string.search_user_count, mAdapter.getRealCount()));
			}
		}
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.getEventCode() == mEventCode){
			ArrayList<UserInfo> users = (ArrayList<UserInfo>)event.getReturnParamAtIndex(0);
			mAdapter.addAll(users);
			// Bottom loads stop once 500 users are held. For example, 480 held plus 20 appended
			// gives 500, so hasMoreLoad(false) is set.
			if(mAdapter.getRealCount()>=500){
				mListView.hasMoreLoad(false);
			}
			
			if(!mListView.hasMore()){
				mListView.setText(getString(R.string.search_user_count, mAdapter.getRealCount()));
			}
		}
	}
	
	/**
	 * Caches the views of all four cells in a row so that a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder{
		public View mView1;
		public ImageView mImageViewAvatar1;
		public TextView mTextViewDistance1;
		public TextView mTextViewName1;
		public ImageView sex1;
		public View mView2;
		public ImageView mImageViewAvatar2;
		public TextView mTextViewDistance2;
		public TextView mTextViewName2;
		public ImageView sex2;
		public View mView3;
		public ImageView mImageViewAvatar3;
		public TextView mTextViewDistance3;
		public TextView mTextViewName3;
		public ImageView sex3;
		public View mView4;
		public ImageView mImageViewAvatar4;
		public TextView mTextViewDistance4;
		public TextView mTextViewName4;
		public ImageView sex4;
	}
	
	private class HomePageMyPersonAdapter extends UrlImageAdapter<UserInfo>{

		/**
		 * Returns the number of users, while getCount returns the number of rows.
		 */
		public int getRealCount(){
			return super.getCount();
		}
		
		// Each list row shows up to four users.
		@Override
		public int getCount() {
			// Rounds up to whole rows: 10 users give 10/4 = 2 plus 1 = 3 rows, 8 give 2, and 0
			// give 0.
			int count = super.getCount();
			return count/4 + (count%4>0?1:0);
		}
		
		@Override
		protected String getUrl(int pos) {
			
			// Returns null for every position; each avatar is set per cell in getView through
			// setBitmap.
			return null;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Listeners are attached only when a row is first inflated, since binding changes only
			// the tags that onClick reads.
			if(convertView == null){
				holder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
				convertView = mInflater.inflate(R.layout.adapter_advcanced_search_result, null);
				
				holder.mView1 = convertView.findViewById(R.id.view1);
				// Each avatar container holds an image with the id image1, so the lookup is scoped
				// to that container to reach the right one.
				holder.mImageViewAvatar1 = (ImageView)convertView.findViewById(R.id.ivAvatar1).findViewById(R.id.image1);
				holder.mTextViewDistance1 = (TextView)convertView.findViewById(R.id.tvDistance1);
				holder.mTextViewName1 = (TextView)convertView.findViewById(R.id.tvName1);
				holder.sex1 = (ImageView) convertView.findViewById(R.id.sex1);
				
				holder.mView2 = convertView.findViewById(R.id.view2);
				holder.mImageViewAvatar2 = (ImageView)convertView.findViewById(R.id.ivAvatar2).findViewById(R.id.image1);
				holder.mTextViewDistance2 = (TextView)convertView.findViewById(R.id.tvDistance2);
				holder.mTextViewName2 = (TextView)convertView.findViewById(R.id.tvName2);
				holder.sex2 = (ImageView) convertView.findViewById(R.id.sex2);
				
				holder.mView3 = convertView.findViewById(R.id.view3);
				holder.mImageViewAvatar3 = (ImageView)convertView.findViewById(R.id.ivAvatar3).findViewById(R.id.image1);
				holder.mTextViewDistance3 = (TextView)convertView.findViewById(R.id.tvDistance3);
				holder.mTextViewName3 = (TextView)convertView.findViewById(R.id.tvName3);
				holder.sex3 = (ImageView) convertView.findViewById(R.id.sex3);
				
				holder.mView4 = convertView.findViewById(R.id.view4);
				holder.mImageViewAvatar4 = (ImageView)convertView.findViewById(R.id.ivAvatar4).findViewById(R.id.image1);
				holder.mTextViewDistance4 = (TextView)convertView.findViewById(R.id.tvDistance4);
				holder.mTextViewName4 = (TextView)convertView.findViewById(R.id.tvName4);
				holder.sex4 = (ImageView) convertView.findViewById(R.id.sex4);
				
				convertView.setTag(holder);
				
				holder.mView1.setOnClickListener(AdvancedSearchResultActivity.this);
				holder.mView2.setOnClickListener(AdvancedSearchResultActivity.this);
				holder.mView3.setOnClickListener(AdvancedSearchResultActivity.this);
				holder.mView4.setOnClickListener(AdvancedSearchResultActivity.this);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Row p covers users 4p to 4p+3. For row 2 of 10 users, index is 8, person2 is user 9,
			// and persons 3 and 4 are null. person1 always exists because getCount rounds up.
			int index = position*4;
			int count = mListObject.size();
			UserInfo person1 = mListObject.get(index);
			UserInfo person2 = (index + 1)<count?mListObject.get(index+1):null;
			UserInfo person3 = (index +2)<count?mListObject.get(index+2):null;
			UserInfo person4 = (index + 3)<count?mListObject.get(index+3):null;
			
			// Tags are set on every bind, nulls included, so a recycled row never passes its old
			// user to onClick.
			holder.mView1.setTag(person1);
			holder.mView2.setTag(person2);
			holder.mView3.setTag(person3);
			holder.mView4.setTag(person4);

			
			setBitmap(holder.mImageViewAvatar1, person1.getPic(), R.drawable.avatar_user);
			// getDistance is parsed with Long.valueOf before formatting, so it must hold a whole
			// number.
			holder.mTextViewDistance1.setText(XHUtils.getDistanceShow(Long.valueOf(person1.getDistance())));
			holder.mTextViewName1.setText(person1.getName());
			// A sex of "1" shows the man icon; any other value, null included, shows the woman
			// icon.
			holder.sex1.setImageResource("1".equals(person1.getSex())? R.drawable.icon_man : R.drawable.icon_woman);
			if(person2 == null){
				// INVISIBLE rather than GONE keeps the filled cells of a partial last row in their
				// usual places.
				holder.mView2.setVisibility(View.INVISIBLE);
			}else{
				holder.mView2.setVisibility(View.VISIBLE);
				setBitmap(holder.mImageViewAvatar2, person2.getPic(), R.drawable.avatar_user);
				holder.mTextViewDistance2.setText(XHUtils.getDistanceShow(Long.valueOf(person2.getDistance())));
				holder.mTextViewName2.setText(person2.getName());
				holder.sex2.setImageResource("1".equals(person2.getSex())? R.drawable.icon_man : R.drawable.icon_woman);
			}
			if(person3 == null){
				holder.mView3.setVisibility(View.INVISIBLE);
			}else{
				holder.mView3.setVisibility(View.VISIBLE);
				setBitmap(holder.mImageViewAvatar3, person3.getPic(), R.drawable.avatar_user);
				holder.mTextViewDistance3.setText(XHUtils.getDistanceShow(Long.valueOf(person3.getDistance())));
				holder.mTextViewName3.setText(person3.getName());
				holder.sex3.setImageResource("1".equals(person3.getSex())? R.drawable.icon_man : R.drawable.icon_woman);
			}
			if(person4 == null){
				holder.mView4.setVisibility(View.INVISIBLE);
			}else{
				holder.mView4.setVisibility(View.VISIBLE);
				setBitmap(holder.mImageViewAvatar4, person4.getPic(), R.drawable.avatar_user);
				holder.mTextViewDistance4.setText(XHUtils.getDistanceShow(Long.valueOf(person4.getDistance())));
				holder.mTextViewName4.setText(person4.getName());
				holder.sex4.setImageResource("1".equals(person4.getSex())? R.drawable.icon_man : R.drawable.icon_woman);
			}
			
			return convertView;
		}
	}
}
