/*
 * Shows the newest photos from HTTP_GetNewPhoto, paged by offset: the first page is requested at 0
 * and each bottom load at the adapter's current count. A refresh also requests HTTP_GetHotParam,
 * whose index-1 value becomes maxNum. maxNum is the count at which loading stops, and it is handed
 * to the adapter through setMaxCount. Tapping a photo opens HotAlbumActivity with type 1, the pid,
 * the count and maxNum.
 */
package com.garbenor.xiangyu.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.NewPhotoAdapter;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.Photo;

import java.util.List;

public class Hot_newPhotoActivity extends BottomLoadActivity implements NewPhotoAdapter.OnPictureClick {
	private NewPhotoAdapter newPhotoAdapter = null;
	/**
	 * Stays 0 until the HTTP_GetHotParam reply arrives. While it is 0, every count passes the
	 * count >= maxNum checks.
	 */
	private int maxNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newPhotoAdapter = new NewPhotoAdapter(this);
		newPhotoAdapter.setOnPictureClick(this);
		mListView.setAdapter(newPhotoAdapter);
		mListView.setDivider(new ColorDrawable(Color.rgb(255,
				255, 255)));
		mListView.setDividerHeight(SystemUtils.dipToPixel(this,
				1));
		setNoResultTextId(R.string.no_new_phone);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		// The two replies can finish in either order, so each handler gives the adapter whatever
		// maxNum is current at that time.
		pushEventRefresh(XHEventCode.HTTP_GetNewPhoto, 0);
		pushEventRefresh(XHEventCode.HTTP_GetHotParam);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPicItemClick(Photo item) {
		Bundle bundle = new Bundle();
		bundle.putInt("num", newPhotoAdapter.getAllCount());
		bundle.putInt("type", 1);
		bundle.putInt("maxnum", maxNum);
		bundle.putString("pid", item.getId());
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				HotAlbumActivity.class, bundle,
				0, false);
		
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// The offset is the number of rows already shown; for example, 20 loaded rows ask for
		// items from 20 on.
		pushEventLoad(XHEventCode.HTTP_GetNewPhoto,
				newPhotoAdapter.getAllCount());
		
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if (event.isSuccess()) {
			newPhotoAdapter.addAll((List<Photo>)event.getReturnParamAtIndex(1));
			
			// Example: with maxNum 100 and 90 rows shown, a page of 20 brings the count to 110, so
			// further bottom loads are turned off.
			if(newPhotoAdapter.getAllCount()>=maxNum){
				mListView.hasMoreLoad(false);
			}
		}
	}
	
	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_GetNewPhoto&&event.isSuccess()){
			newPhotoAdapter.setMaxCount(maxNum);
			newPhotoAdapter.replaceAll((List<Photo>)event.getReturnParamAtIndex(1));

			HttpPageParam p = event.findReturnParam(HttpPageParam.class);
	    	if(p!=null)
	    		mListView.hasMoreLoad(p.hasMore());
		}else if(event.getEventCode() == XHEventCode.HTTP_GetHotParam &&event.isSuccess()){
			// The cap comes from return index 1. The adapter is redrawn because rows may already
			// be showing with the old cap.
			maxNum = (Integer)event.getReturnParamAtIndex(1);
			newPhotoAdapter.setMaxCount(maxNum);
			newPhotoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Checked again after the refresh ends, so a first page that already reaches the cap turns
		// off loading.
		if (newPhotoAdapter.getAllCount() >= maxNum) {
			mListView.hasMoreLoad(false);
		} 
	}
	
}
