/*
 * Lists the photos of the user whose id is mId, fetched in pages by the HTTP_XYGetPhotoList event,
 * and opens a tapped photo in HotAlbumActivity. When mId is the local user, the empty-list text
 * and title differ and a right title button is added. That button goes through choosePhoto, and
 * the chosen file path is handed to UploadPhotoActivity. Refresh and load-more push the same
 * event, load-more adding a paging cursor, and a successful HTTP_DeletePhoto result removes the
 * matching row from the list.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.VisitorAdapter;
import com.garbenor.xiangyu.httprunner.SimpleHttpRunner;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListActivity extends MyVisitorActivity{
	
	/**
	 * Photo item whose id comes from the JSON "pid" field and whose picture URL comes from "pic";
	 * getString throws JSONException if either key is absent, so such an entry cannot become a
	 * Photo.
	 */
	private static class Photo extends PicUrlObject{
		private static final long serialVersionUID = 1L;

		public Photo(JSONObject jo)throws JSONException{
			super(jo.getString("pid"));
			mPicUrl = jo.getString("pic");
		}		
	}
	
	/**
	 * Runner for HTTP_XYGetPhotoList: the base class performs the request and hands each JSON
	 * object to createObject, which turns it into a Photo.
	 */
	private static class GetPhotoListRunner extends SimpleHttpRunner<Photo>{

		@Override
		protected String getUrl() {
			return "http://api.server.example/api/api.php?m=User&a=photolist";
		}

		@Override
		protected Photo createObject(JSONObject jo) throws JSONException {
			return new Photo(jo);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(IMKernel.isLocalUser(mId)?
				R.string.homepage_local_empty_photo:R.string.homepage_other_empty_photo);
		
		if(IMKernel.isLocalUser(mId))
			addImageButtonInTitleRight(R.drawable.navbar_icon_photo);
		
		// The runner must be registered before any refresh or load-more pushes this code; for
		// HTTP_DeletePhoto no runner is registered here, only a listener, so this activity only
		// reacts to its results.
		mEventManager.registerEventRunner(XHEventCode.HTTP_XYGetPhotoList, new GetPhotoListRunner());
		addAndManageEventListener(XHEventCode.HTTP_DeletePhoto);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		if(IMKernel.isLocalUser(mId))
			attribute.mTitleTextStringId = R.string.my_photo;
		else{
			attribute.mTitleText = getString(R.string.photo_whophoto,VCardProvider.getInstance().getCacheName(mId));
		}
	}

	@Override
	protected void onPicItemClicked(PicUrlObject item) {
		Bundle b = new Bundle();
		b.putString("uid", mId);
		b.putString("pid", item.getId());
		// HotAlbumActivity receives the owner as "uid", the tapped photo as "pid" and a fixed
		// "type" of 1.
		b.putInt("type", 1);
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				HotAlbumActivity.class, b);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pushEventRefresh(XHEventCode.HTTP_XYGetPhotoList, mId);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// Load-more sends mId followed by the cursor XHUtils.getHttpLast derives from
		// mHttpPagination, while refresh sends mId alone.
		pushEventLoad(XHEventCode.HTTP_XYGetPhotoList, mId,XHUtils.getHttpLast(mHttpPagination));
	}

	@Override
	protected SetBaseAdapter<PicUrlObject> onCreateSetAdapter() {
		VisitorAdapter<PicUrlObject> adapter = new VisitorAdapter<PicUrlObject>();
		adapter.setDefaultPicId(R.drawable.default_pic_126);
		return adapter;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_DeletePhoto && event.isSuccess()){
			// Parameter 0 of the delete event is taken as the photo id, and the row is removed by
			// id, not position; failed deletions leave the list unchanged.
			mSetAdapter.removeItemById((String)event.getParamAtIndex(0));
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		choosePhoto(false, getString(R.string.photo));
	}
	
	@Override
	protected void onPictureChoosed(String filePath,
			String fileName) {
		super.onPictureChoosed(filePath, fileName);
		Bundle b = new Bundle();
		b.putString("path", filePath);
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
				UploadPhotoActivity.class, b);
	}
}
