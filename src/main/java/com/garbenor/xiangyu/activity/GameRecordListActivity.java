/*
 * Shows a paged list of game prize records, loaded by HTTP_GameRecordlist with a "last" cursor. A
 * pull-down refresh resets the cursor to "0" and replaces the adapter contents, and each bottom
 * load sends the current cursor and appends. Both end handlers copy the cursor from the returned
 * HttpPageParam before checking success. Tapping a record whose status is "3" opens
 * WriteSigninfoActivity with request code 1, and a result with code 1 and data triggers a fresh
 * refresh. Rows are drawn by Adapter through a recycled ViewHolder whose text, colour and end
 * arrow depend on type and status.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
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
import com.garbenor.xiangyu.model.HttpPageParam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GameRecordListActivity extends BottomLoadActivity{

	/**
	 * Paging cursor sent with each request; "0" asks for the first page, and later values come
	 * from the HttpPageParam in each response.
	 */
	private String last;
	private Adapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		adapter = new Adapter();
		mListView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_GameRecordlist,last);
		
	}
	
	@Override
	public void onXActivityResult(int resultCode, int requestCode, Intent data) {
		super.onXActivityResult(resultCode, requestCode, data);
		
		if(resultCode==1&&data!=null){
			
			// Posting to the list's queue runs the restart after the current work finishes; the
			// scroll listener is set again before startRun is called.
			mListView.post(new Runnable() {
				
				@Override
				public void run() {
					mListView.setOnScrollListener(GameRecordListActivity.this);
					mListView.startRun();
					
				}
			});
			
		}
		
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		last = "0";
		pushEventRefresh(XHEventCode.HTTP_GameRecordlist,last);
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		
		HttpPageParam httpPageParam = event.findReturnParam(HttpPageParam.class);
		if(httpPageParam!=null){
			// The cursor is updated even when the load failed, as long as a page parameter came
			// back.
			last = httpPageParam.getLast();
		}
		if(event.isSuccess()){
			adapter.addAll((List<Record>) event.getReturnParamAtIndex(0));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// Subtract one to go from list position to adapter index; position 1 is the first record.
		Record record  =(Record) adapter.getItem(position-1);
		if(record!=null&&"3".equals(record.status)){//需要填写信息
			Bundle bundle = new Bundle();
			// Type "2" records also pass their picture; every other type is sent as type "1".
			if("2".equals(record.type)){//实物
				bundle.putString("type", "2");
				bundle.putString("pic", record.pic);
				
			}else{
				bundle.putString("type", "1");
			}
			bundle.putString("lid", record.lid);
			// The record's aid is passed under the "gid" key, alongside its lid and name.
			bundle.putString("gid", record.aid);
			bundle.putString("name", record.name);
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
					WriteSigninfoActivity.class, bundle, 1, false);
			
		}
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		HttpPageParam httpPageParam = event.findReturnParam(HttpPageParam.class);
		if(httpPageParam!=null){
			last = httpPageParam.getLast();
		}
		if(event.isSuccess()){
			adapter.replaceAll((List<Record>) event.getReturnParamAtIndex(0));
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.game_recordlist;
	}

	public static class ViewHolder{
		ImageView headImage;
		TextView name,time,statue;
	
		public ViewHolder(View view){
			headImage = (ImageView) view.findViewById(R.id.headImage);
			name = (TextView) view.findViewById(R.id.name);
			time = (TextView) view.findViewById(R.id.time);
			statue = (TextView) view.findViewById(R.id.statue);
			
		}
		
		public void setValue(Record record){
			
			name.setText(record.name);
			time.setText(record.getTiem());
			
			headImage.setBackgroundColor(Color.WHITE);
			if("1".equals(record.type)){
				XHApplication.setBitmapEx(headImage, "",R.drawable.game_icon_ticket);
				if("1".equals(record.status)){//未确定状态
					statue.setTextColor(0XFFFE8200);
					statue.setText(R.string.game_ensuring);
					// Every branch sets the end drawable explicitly, clearing the arrow a recycled
					// row may still carry from an earlier record.
					statue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}else if("2".equals(record.status)){//已经兑换
					statue.setTextColor(0XFF008D27);
					statue.setText(R.string.game_exchanged);
					statue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}else{//可以写签约信息
					statue.setTextColor(0XFFC3351F);
					statue.setText(R.string.game_writeconstracte);
					statue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.find_card_arrow, 0);
					
				}
				
			}else{
				// Non-ticket types load the record picture with the user avatar as placeholder and
				// use the same three status cases with their own texts.
				XHApplication.setBitmapEx(headImage, record.pic,R.drawable.avatar_user);
				if("1".equals(record.status)){
					statue.setTextColor(0XFFFE8200);
					statue.setText(R.string.game_sending);
					statue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}else if("2".equals(record.status)){
					statue.setTextColor(0XFF008D27);
					statue.setText(R.string.game_signed);
					statue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				else{
					statue.setTextColor(0XFFC3351F);
					statue.setText(R.string.game_writesigned);
					statue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.find_card_arrow, 0);
					
				}
				
			}
		}
		
	}
	
	public static class Record{
		/**
		 * One formatter is shared by every Record, giving month/day and 24-hour time in the
		 * default time zone.
		 */
		static SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
		private String aid,lid,name,status,type,pic;
		private long time;
		
		public Record(JSONObject josnObject){
			JsonParseUtils.parse(josnObject, this);
		}
		
		/**
		 * time holds seconds and Date takes milliseconds, so it is scaled by 1000: a time of 1500
		 * becomes 1,500,000 ms before formatting.
		 */
		public String getTiem(){
			return format.format(new Date(time*1000));
		}
	}
	
	public static class Adapter extends SetBaseAdapter<Record>{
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
			viewHolder.setValue((Record)getItem(position));
			return convertView;
		}
		
	}
	
	
	
	
}
