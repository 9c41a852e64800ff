/*
 * Lists videos through the base screen: the user's own videos when mId is empty, with an
 * edit/finish toggle, or another user's videos titled with that user's name. In edit mode, tapping
 * an item's delete icon removes it from the adapter at once and queues its id. The next
 * title-button click sends all queued ids in one HTTP_DeleteVideo request, and edit mode only ends
 * after that request succeeds.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;

import java.util.ArrayList;
import java.util.List;

public class VideoManageActivity extends BaseVideoManageActivity 
				implements OnChildViewClickListener{

	private TextView mTextViewTitleRight;
	
	/**
	 * Ids removed from the list but not yet deleted on the server; cleared only after a successful
	 * delete.
	 */
	private List<String> mDeleteIds = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(TextUtils.isEmpty(mId)){
			// The edit button exists only on the own-video list; otherwise the title shows the
			// cached name of the other user.
			mTextViewTitleRight = (TextView)addTextButtonInTitleRight(R.string.edit);
		}else{
			mTextViewTitle.setText(getString(R.string.someone_video,
					VCardProvider.getInstance().getCacheName(mId)));
		}
		
		mAdapter.mVideoAdapter.setOnChildViewClickListener(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.my_video;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		boolean bDelete = false;
		// Example: queued ids a and b build "a#!#b#!#", and the last three characters are cut,
		// giving "a#!#b".
		if(mAdapter.mVideoAdapter.isEdit() && mDeleteIds.size() > 0){
			StringBuffer sb = new StringBuffer();
			for(String id : mDeleteIds){
				sb.append(id).append("#!#");
			}
			pushEvent(XHEventCode.HTTP_DeleteVideo, sb.subSequence(0, sb.length()-3));
			bDelete = true;
		}
		// With nothing queued, the click just toggles edit mode; after a delete, the toggle waits
		// for the server result.
		if(!bDelete){
			updateTitleRightBtn();
		}
	}
	
	protected void updateTitleRightBtn(){
		mAdapter.mVideoAdapter.setIsEdit(!mAdapter.mVideoAdapter.isEdit());
		if(mAdapter.mVideoAdapter.isEdit()){
			mTextViewTitleRight.setText(R.string.finish);
		}else{
			mTextViewTitleRight.setText(R.string.edit);
		}
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item,
			int viewId, View v) {
		if(viewId == R.id.ivDel){
			BaseVideoManageActivity.VideoList.Video video = (BaseVideoManageActivity.VideoList.Video)item;
			// The item is removed only locally; it stays deleted on the server only if the later
			// request succeeds.
			mDeleteIds.add(video.getId());
			
			mAdapter.mVideoAdapter.removeItem(video);
		}
	}
	

	@Override
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_GetVideoList && event.isSuccess()){
			BaseVideoManageActivity.VideoList vl = (BaseVideoManageActivity.VideoList)event.getReturnParamAtIndex(0);
			// After each successful list load, the title is replaced with the name the server
			// returns.
			mTextViewTitle.setText(getString(R.string.someone_video,
					vl.getName()));
		}
	}


	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_DeleteVideo){
			// On failure the queue and edit mode are kept, so the next click sends the same ids
			// again.
			if(event.isSuccess()){
				updateTitleRightBtn();
				mDeleteIds.clear();
			}
		}
	}
	
}
