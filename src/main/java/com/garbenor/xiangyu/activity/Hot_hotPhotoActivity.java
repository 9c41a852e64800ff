/*
 * Shows the hot-photo list from HTTP_GetHotPhoto, paged by a string cursor. A refresh resets the
 * cursor to "0" and replaces the list. A bottom load sends the stored cursor and appends. Both
 * take the next cursor from the reply's HttpPageParam when one is present. Tapping a picture opens
 * HotAlbumActivity inside the activity group.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.HotPhotoAdapter;
import com.garbenor.xiangyu.model.HotPhoto;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.List;

public class Hot_hotPhotoActivity extends BottomLoadActivity implements HotPhotoAdapter.onPictureClick {
	private HotPhotoAdapter hotPhotoAdapter = null;
	private String last = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hotPhotoAdapter = new HotPhotoAdapter(this);
		hotPhotoAdapter.setOnPictureClick(this);
		// A divider height of 0 lets the rows sit flush.
		mListView.setDividerHeight(0);
		mListView.setAdapter(hotPhotoAdapter);
		setNoResultTextId(R.string.no_hot_phone);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.hot_hot_photos;
		
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		last = "0";
		pushEventRefresh(XHEventCode.HTTP_GetHotPhoto,last);
		 
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onPicItemClick(HotPhoto hotPhoto) {
		Bundle bundle = new Bundle();
		// HotAlbumActivity closes itself without a pid, and it sends the type with every
		// HTTP_Findphoto request.
		bundle.putInt("type", 2);
		bundle.putString("pid", hotPhoto.getId());
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				HotAlbumActivity.class, bundle,
				0, false);
		
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_GetHotPhoto,last);
		
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if(event.isSuccess())
    	{
			// Both reply handlers read the photo list from return index 1.
			List<HotPhoto> hotPhotos = (List<HotPhoto>)event.getReturnParamAtIndex(1);
			hotPhotoAdapter.addAll(hotPhotos);
			HttpPageParam p = event.findReturnParam(HttpPageParam.class);
	    	if(p!=null)
	    		last=p.getLast();
    	}
  }
	
	

	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_GetHotPhoto)
    	{
    		if(event.isSuccess())
    		{
    			List<HotPhoto> hotPhotos = (List<HotPhoto>)event.getReturnParamAtIndex(1);
    			hotPhotoAdapter.replaceAll(hotPhotos);
    			HttpPageParam p = event.findReturnParam(HttpPageParam.class);
    	    	if(p!=null)
    	    		last=p.getLast();
    		}
    	}
	}

}
