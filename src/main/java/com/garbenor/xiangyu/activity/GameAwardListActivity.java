/*
 * Shows a refreshable list of awards that never pages further: each pull-down refresh fetches the
 * whole list through HTTP_GameAwardlist, replaces the adapter's contents and turns bottom loading
 * off. Rows are built by Adapter, which recycles views and binds each Award through a ViewHolder
 * kept in the row's tag. Award fields are filled from the response JSON by JsonParseUtils. Tapping
 * a row opens AwardDetailActivity, but only for awards of type "2".
 */
package com.garbenor.xiangyu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;

import java.util.List;

import org.json.JSONObject;

//奖励说明
public class GameAwardListActivity extends BottomLoadActivity{

	private Adapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		adapter = new Adapter();
		mListView.setAdapter(adapter);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.game_awardexplain;
		ba.mActivityLayoutId = R.layout.activity_gamerecordlist;
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
	
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The list position is one ahead of the adapter index, so row position 1 reads adapter
		// item 0.
		Object object = adapter.getItem(position - 1);
		if(object instanceof Award){
			Award award = (Award) object;
			// Only type "2" awards open a detail screen; the award id travels under the "aid" key
			// and the activity is launched inside the group with request code 0.
			if("2".equals(award.type)){
				Bundle bundle = new Bundle();
				bundle.putString("aid", award.id);
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, 
						AwardDetailActivity.class, bundle, 0, false);
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		pushEventRefresh(XHEventCode.HTTP_GameAwardlist);
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			adapter.replaceAll((List<Award>) event.getReturnParamAtIndex(0));
		}
		// Runs after every refresh, failed or not, so the bottom-load footer never asks for more;
		// this matches the empty onBottomLoad.
		mListView.hasMoreLoad(false);
	}
	

	public static class ViewHolder{
		ImageView headImage;
		TextView name,time,statue;
	
		public ViewHolder(View view){
			headImage = (ImageView) view.findViewById(R.id.headImage);
			name = (TextView) view.findViewById(R.id.name);
			time = (TextView) view.findViewById(R.id.time);
			statue = (TextView) view.findViewById(R.id.statue);
			
			// The shared row layout's time and status fields stay hidden for awards.
			time.setVisibility(View.GONE);
			statue.setVisibility(View.GONE);
		}
		
		public void setValue(Award award){
			
			name.setText(award.name);
			headImage.setBackgroundColor(Color.WHITE);
			if("1".equals(award.type)){
				headImage.setImageResource(R.drawable.game_icon_ticket);
				// Clearing the end drawable matters because holders are recycled: a row that last
				// showed a non-ticket award would otherwise keep its arrow.
				name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
				
			}else{
				// Other types load their picture, with the card icon as placeholder, and show the
				// arrow drawable at the end of the name.
				XHApplication.setBitmapEx(headImage, award.pic,R.drawable.game_icon_card);
				name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.find_card_arrow, 0);
			}
		}
		
	}

	public static class Award{
		
		private String id;
		private String type;
		private String name;
		private String pic;
		public Award(JSONObject josnObject){
			JsonParseUtils.parse(josnObject, this);
		}
		
		
		
	}
	
	public static class Adapter extends SetBaseAdapter<Award>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gamerecorditem, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.setValue((Award)getItem(position));
			return convertView;
		}
		
	}
	
}
