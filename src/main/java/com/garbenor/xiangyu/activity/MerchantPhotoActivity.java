/*
 * Shows a merchant's photos in a pull-to-refresh grid, fetched page by page through a registered
 * HTTP runner, and lets the user add a picture or a video. onCreate reads id, type and sort from
 * the intent. Refresh and load-more then push the same fetch event with those values, and
 * load-more adds the last-page marker. GetRunner posts them and returns the parsed Photo list plus
 * paging info. Sort "4" switches the endpoint, the cell layout and the click action. Chosen or
 * recorded media opens the upload screen, and a successful upload for the same sort triggers a
 * refresh.
 */
package com.garbenor.xiangyu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.GridAdapterWrapper;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.SimplePullToRefreshActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantPhotoActivity extends SimplePullToRefreshActivity<MerchantPhotoActivity.Photo>{
	
	protected String mId;
	protected int mType;
	private String mSort;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are read before super.onCreate, so any base-class call of onCreateSetAdapter or
		// onRefresh during setup already sees them.
		mId = getIntent().getStringExtra("id");
		mType = getIntent().getIntExtra("type", 0);
		mSort = getIntent().getStringExtra("sort");
		super.onCreate(savedInstanceState);
		// The fetch runner is registered here. Listening to the upload event makes onEventRunEnd
		// receive it from the upload screen.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetMerchantPhotos, new GetRunner());
		addAndManageEventListener(XHEventCode.HTTP_UploadMerchantPhoto);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pushEventRefresh(XHEventCode.HTTP_GetMerchantPhotos,mId,mType,mSort);
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// Same parameters as a refresh, plus a fourth one, the last marker taken from the current
		// pagination, which GetRunner sends as "last".
		pushEventLoad(XHEventCode.HTTP_GetMerchantPhotos,mId,mType,mSort,XHUtils.getHttpLast(mHttpPagination));
	}
	
	@Override
	protected SetBaseAdapter<Photo> onCreateSetAdapter() {
		return new PhotoAdapter(mSort);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_UploadMerchantPhoto && event.isSuccess()){
			// The upload event carries the sort in its third parameter. Only uploads into the sort
			// shown here refresh the list.
			String sort = (String) event.getParamAtIndex(2);
			if(mSort.equals(sort)){
				mRefreshView.setRefreshing();
			}
		}
	}
	
	public void uploadPhoto(){
		Context context = getDialogContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		MenuItemAdapter adapter = new MenuItemAdapter(context);
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.photo));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.video));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the row position, not the MenuItem id: row 0 (photo) opens the picker,
				// row 1 (video) starts camera capture in video mode.
				if(which == 0){
					choosePhoto();
				}else if(which == 1){
					launchCamera(true);
				}
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// A 1:1 aspect ratio, so crops come out square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	}
	
	/**
	 * Public entry point, so the parent activity can hand back results that it received on this
	 * activity's behalf.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected Context getDialogContext() {
		return getParent();
	}
	
	/**
	 * When true, every startActivityForResult goes to the parent activity, so results arrive there
	 * and must be forwarded through activityResult.
	 */
	protected boolean mIsStartActivityForResultFromParent = true;
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if(mIsStartActivityForResultFromParent){
			getParent().startActivityForResult(intent, requestCode);
		}else{
			super.startActivityForResult(intent, requestCode);
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		if(mIsStartActivityForResultFromParent){
			getParent().startActivityForResult(intent, requestCode,options);
		}else{
			super.startActivityForResult(intent, requestCode,options);
		}
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		XHUtils.launchUploadMerchantPhotoActivity(mId, filePath, mType,false);
	}
	
	@Override
	protected void onlaunchVideoCapture() {
		Intent intent = new Intent(this,VideoRecordActivity.class);
		// In the MediaStore convention, quality 0 asks for low-quality video.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, REQUEST_CAMERA);
	}
	
	@Override
	protected void onCameraResult(Intent data) {
		if(mIsCameraVideo){
			// The recorded file's path comes from the result Uri. The duration is passed as 0
			// because it is not read here.
			final String path = data.getData().getPath();
			onVideoChoose(path, 0);
		}else{
			super.onCameraResult(data);
		}
	}
	
	@Override
	protected void onVideoChoose(String videoPath, long duration) {
		super.onVideoChoose(videoPath, duration);
		XHUtils.launchUploadMerchantPhotoActivity(mId, videoPath, mType,true);
	}
	
	private static class GetRunner extends HttpRunner{
		
		@Override
		public void onEventRun(Event event) throws Exception {
			// Parameter order matches the pushes: 0 merchant id, 1 type (converted with toString,
			// since mType is an int), 2 sort, 3 last marker.
			String id = (String) event.getParamAtIndex(0);
			String type = event.getParamAtIndex(1).toString();
			String sort = (String) event.getParamAtIndex(2);
			String last = (String) event.getParamAtIndex(3);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("sid", id);
			mapValues.put("type", type);
			mapValues.put("sort", sort);
			mapValues.put("last", last);
			
			String url = "http://admin.shopapp.example/api/api.php?m=Store&a=photo";
			// Sort "4" (see isOther) is served by a separate endpoint with the same parameters.
			if("4".equals(sort)){
				url = "http://admin.shopapp.example/api/api.php?m=Store&a=otherphoto";
			}
			JSONObject jo = doPost(url, mapValues);
			
			// Return order: the parsed "list" array first, then the paging info read from the same
			// response.
			event.addReturnParam(JsonParseUtils.parseArrays(jo, "list", Photo.class));
			event.addReturnParam(new HttpPageParam(jo));
			event.setSuccess(true);
		}
	}
	
	/**
	 * A counter shared by every parsed Photo that gives a fallback id when "aid" is absent. For
	 * example, the first such item gets "1" and the next gets "2". The counter keeps growing
	 * across pages and refreshes.
	 */
	private static int Id = 0;
	protected static class Photo extends PicUrlObject{
		private static String photoId(JSONObject jo) throws JSONException{
			if(jo.has("aid")){
				return jo.getString("aid");
			}
			return String.valueOf(++Id);
		}
		
		private static final long serialVersionUID = 1L;
		String media;//原图 
		String thumb;//缩图 
		float star;//评分 
		String like;//点赞 
		int type;//2 video
		String video;
		
		/**
		 * "name" is required, because getString throws when it is missing, while "pic" is optional
		 * and only copied when present.
		 */
		public Photo(JSONObject jo) throws JSONException{
			super(photoId(jo));
			mName = jo.getString("name");
			if(jo.has("pic")){
				mPicUrl = jo.getString("pic");
			}
			JsonParseUtils.parse(jo, this);
		}
	}
	
	@Override
	protected int onUseGrid() {
		return 2;
	}
	
	@Override
	protected void onConfigGridAdapterWrapper(GridAdapterWrapper adapter) {
		super.onConfigGridAdapterWrapper(adapter);
		// 14dp of spacing between cells in both directions, converted to pixels for the current
		// screen.
		adapter.setHorizontalSpace(SystemUtils.dipToPixel(this, 14));
		adapter.setVerticalSpace(SystemUtils.dipToPixel(this, 14));
	}
	
	@Override
	public void onGridItemClicked(View v, int position) {
		super.onGridItemClicked(v, position);
		Photo p = (Photo) mSetAdapter.getItem(position);
		// In the "other" sort, a type-2 item plays its video and any other item opens the
		// full-size media URL in the viewer. Photos in other sorts open the detail screen with the
		// merchant id, the album id, the type, the item name and the merchant name.
		if(isOther(mSort)){
			if(p.type == 2){//video
				VideoPlayActivity.launch(this, p.video);
			}else{
				Bundle b = new Bundle();
				ArrayList<String> picurls = new ArrayList<String>();
				picurls.add(p.media);
				b.putSerializable("urls", picurls);
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, LookPhotoActivity.class, b);
			}
		}else{
			Bundle b = new Bundle();
			b.putString("id", mId);
			b.putString("aid", p.getId());
			b.putInt("type", mType);
			b.putString("name", p.getName());
			b.putString("merchantName", getIntent().getStringExtra("name"));
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantPhotoDetailActivity.class, b);
		}
	}
	
	protected static boolean isOther(String sort){
		return "4".equals(sort);
	}
	
	private static class PhotoAdapter extends SetBaseAdapter<Photo>{
		
		private boolean mIsOther;
		
		public PhotoAdapter(String sort){
			mIsOther = isOther(sort);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_merchant_photo, null);
				holder = new ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				// The bar runs 0 to 100 and is fed star*10. For example, a star of 4.5 shows as
				// progress 45.
				holder.mRatingBar.setMax(100);
				View viewPhoto = convertView.findViewById(R.id.viewPhoto);
				// Layout differences are applied only when a cell is inflated. That is enough
				// because mIsOther is fixed for the adapter's lifetime, so recycled views always
				// match. Other-sort cells get their own background, hide mView and fix the photo
				// height at 85dp.
				if(mIsOther){
					convertView.setBackgroundResource(R.drawable.contast_photo_pic_other_);
					holder.mView.setVisibility(View.GONE);
					ViewGroup.LayoutParams lp = viewPhoto.getLayoutParams();
					lp.height = SystemUtils.dipToPixel(parent.getContext(), 85);
					viewPhoto.setLayoutParams(lp);
				}else{
					convertView.setBackgroundResource(R.drawable.contast_photo_pic);
					holder.mView.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Photo p = (Photo) getItem(position);
			holder.mTextViewName.setText(p.getName());
			// Other-sort cells show the thumbnail and a video badge for type 2. Normal cells hide
			// the badge and show the rating, the like count and the picture URL.
			if(mIsOther){
				XApplication.setBitmapEx(holder.mImageViewPic, p.thumb, R.drawable.default_pic_126);
				if(p.type == 2){
					holder.mViewVideo.setVisibility(View.VISIBLE);
				}else{
					holder.mViewVideo.setVisibility(View.GONE);
				}
			}else{
				holder.mViewVideo.setVisibility(View.GONE);
				holder.mRatingBar.setProgress((int)(p.star*10));
				holder.mTextViewRecommend.setText(parent.getContext().getString(R.string.merchant_photo_recommend, p.like));
				XApplication.setBitmapEx(holder.mImageViewPic, p.getPicUrl(), R.drawable.default_pic_126);
			}
			return convertView;
		}
		
		private static class ViewHolder{
			
			@ViewInject(id=R.id.ivPic)
			ImageView mImageViewPic;
			@ViewInject(id=R.id.tvName)
			TextView mTextViewName;
			@ViewInject(id=R.id.rb)
			RatingBar mRatingBar;
			@ViewInject(id=R.id.view)
			View mView;
			@ViewInject(id=R.id.tvRecommend)
			TextView mTextViewRecommend;
			
			@ViewInject(id=R.id.ivVideo)
			View mViewVideo;
		}
	}
	
}
