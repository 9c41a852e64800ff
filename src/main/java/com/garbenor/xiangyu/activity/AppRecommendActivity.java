/*
 * Lists recommended apps in a list that loads more rows at the bottom and refreshes on pull-down.
 * Both paths push HTTP_GetRecommendApp, which the private runner serves by fetching JSON, turning
 * each "data" entry into an AppInfo, and returning the list followed by paging info built from the
 * same response. Each row shows the app icon, name and info, and tapping its download icon opens
 * the app's url with a VIEW intent.
 */
package com.garbenor.xiangyu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.UrlImageAdapter;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppRecommendActivity extends SimpleBottomLoadActivity<AppInfo>{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setNoResultTextId(R.string.no_app);
		// Registers the runner that serves this event code and subscribes the activity to its
		// completions, so results reach onEventRunEnd.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetRecommendApp, new CommonHttpRunner());
		addAndManageEventListener(XHEventCode.HTTP_GetRecommendApp);
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.app_recommend;
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
	}
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// The load count becomes the runner's num query value; a refresh passes 0.
		pushEventLoad(XHEventCode.HTTP_GetRecommendApp, this.getLoadCount());
	}
	
	@Override
	public void onStartRun(PulldownableListView listView) {
		pushEventRefresh(XHEventCode.HTTP_GetRecommendApp,0);
	}
	
	@Override
	protected SetBaseAdapter<AppInfo> onCreateAdapter() {
		return new AppAdapter();
	}
	
	private class AppAdapter extends UrlImageAdapter<AppInfo> implements android.view.View.OnClickListener{
		@Override
		protected String getUrl(int position) {
			return null;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.adapter_recommend_app, null);
				viewHolder = new ViewHolder();
				viewHolder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
				viewHolder.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.mTextViewInfo = (TextView) convertView.findViewById(R.id.tvInfo);
				viewHolder.mImageViewDownload = (ImageView) convertView.findViewById(R.id.ivDown);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			AppInfo info = (AppInfo) getItem(position);
			setBitmap(viewHolder.mImageViewAvatar, info.pic, 0);
			viewHolder.mTextViewName.setText(info.name);
			viewHolder.mTextViewInfo.setText(info.info);
			// The tag carries the row's AppInfo, so one shared listener can tell which app was
			// tapped.
			viewHolder.mImageViewDownload.setTag(info);
			viewHolder.mImageViewDownload.setOnClickListener(this);
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if(obj != null && obj instanceof AppInfo){
				try {
					Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(((AppInfo)obj).url));
					startActivity(browserIntent);
				} catch (Exception e) {
					// A null or unparseable url, or no activity able to handle the intent, lands
					// here and shows the exception message as a toast.
					mToastManager.show(e.getMessage());
				}
				
			}
		}
		
		private class ViewHolder{
			public ImageView mImageViewAvatar;
			public TextView mTextViewName;
			public TextView mTextViewInfo;
			public ImageView mImageViewDownload;
		}
	}
	private class CommonHttpRunner extends HttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			if(event.getEventCode() == XHEventCode.HTTP_GetRecommendApp){
				// Parameter 0 is the count pushed by onBottomLoad or onStartRun.
				int num = (Integer) event.getParamAtIndex(0);
				JSONObject jsonObject = doGet(String.format("http://apps.example/api/api.php?m=Set&a=app&num=%d",num));
				JSONArray jsonArray;
				try {
					jsonArray = jsonObject.getJSONArray("data");
				} catch (Exception e) {
					// A missing or non-array "data" field yields an empty list, and the event is
					// still marked successful.
					jsonArray = new JSONArray();
				}
				List<AppInfo> infos = new ArrayList<AppInfo>();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jo = jsonArray.getJSONObject(i);
					AppInfo info = new AppInfo(jo);
					infos.add(info);
				}
				// Return params are ordered: index 0 is the AppInfo list and index 1 is the
				// HttpPageParam.
				event.addReturnParam(infos);
				HttpPageParam p = new HttpPageParam(jsonObject);
				event.addReturnParam(p);
				event.setSuccess(true);
			}
		}
	}
}
