/*
 * Shows one merchant photo album as a pull-to-refresh list: a single header row with the album's
 * name, rating, price, like count and a paged grid of thumbnails, followed by a pageable list of
 * comments. A refresh posts the detail request; its result fills the header and empties the
 * comment section, which the endless adapter then fills page by page. Network work runs in the
 * nested HttpRunner classes, registered by event code in onCreate, and their results come back
 * through onEventRunEnd. The title button lets the user pick or record a photo or video and hands
 * the file to the upload screen with this merchant id and type.
 */
package com.garbenor.xiangyu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.MenuItemAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.XPullToRefreshActivity;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.view.PageIndicator;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantPhotoDetailActivity extends XPullToRefreshActivity 
	implements View.OnClickListener,ViewPager.OnPageChangeListener{

	@ViewInject(id=R.id.rb)
	RatingBar mRatingBar;
	@ViewInject(id=R.id.tvNum)
	TextView mTextViewNum;
	@ViewInject(id=R.id.tvPrice)
	TextView mTextViewPrice;
	@ViewInject(id=R.id.vp)
	ViewPager mViewPager;
	@ViewInject(id=R.id.pi)
	PageIndicator mPageIndicator;
	@ViewInject(id=R.id.tvMerchantNum)
	TextView mTextViewMerchantNum;
	@ViewInject(click="onClick",id=R.id.viewRelated)
	View mViewRelated;
	@ViewInject(id=R.id.tvName)
	TextView mTextViewName;
	@ViewInject(id=R.id.tvComment)
	TextView mTextViewComment;
	@ViewInject(click="onClick",id=R.id.ivComment)
	View mViewComment;
	@ViewInject(click="onClick",id=R.id.ivPraise)
	ImageView mImageViewPraise;
	@ViewInject(id=R.id.tvType)
	TextView mTextViewType;
	
	private String 				mMerchantId;
	private String				mAlbumId;
	
	/**
	 * Second section of the list; cleared whenever the detail reloads or a comment is added, so
	 * comments always restart from the first page.
	 */
	private MerchantCommentsListActivity.CommentsAdapter		mCommentsAdapter;
	
	/**
	 * Last loaded detail; null until the first successful detail request, so praise results before
	 * then are ignored.
	 */
	private PhotoDetail			mPhotoDetail;
	/**
	 * Passed on to the upload screen; defaults to 1 when the intent has no "type" extra.
	 */
	private int mType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// By the time this runs, the header views such as mViewPager must already be bound by
		// onCreateAdapter, because they live in the inflated header layout, not the activity
		// layout.
		addImageButtonInTitleRight(R.drawable.navbar_icon_photo);
		
		mMerchantId = getIntent().getStringExtra("id");
		mAlbumId = getIntent().getStringExtra("aid");
		mType = getIntent().getIntExtra("type", 1);
		
		mViewPager.setOnPageChangeListener(this);
		
		//设置索引条的颜色
		mPageIndicator.setSelectColor(0xfffe7800);
		mPageIndicator.setNormalColor(0xffbfbfbf);
		
		// Both praise and comment results must reach onEventRunEnd; only the praise runner is
		// registered here, next to the two fetch runners.
		addAndManageEventListener(XHEventCode.HTTP_AddMerchantPhotoPraise);
		addAndManageEventListener(XHEventCode.HTTP_AddMerchantPhotoComment);
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetMerchantPhotoDetail, new GetRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetMerchantPhotoComment, new GetCommentRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_AddMerchantPhotoPraise, new PriaseRunner());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleText = getIntent().getStringExtra("name");
		attribute.mAddBackButton = true;
		attribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.viewRelated:
			{
				Bundle bundle = new Bundle();
				bundle.putString("id", mMerchantId);
				bundle.putString("aid", mAlbumId);
				// Passes the current title, which onEventRunEnd replaces with the album name once
				// the detail has loaded.
				bundle.putString("name", mTextViewTitle.getText().toString());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
						MerchantPhotoRelationActivity.class,bundle);
			}
			break;
			case R.id.ivPraise:
				// The same request serves both like and unlike; which one happened is decided
				// locally in onEventRunEnd.
				pushEvent(XHEventCode.HTTP_AddMerchantPhotoPraise,mMerchantId,mAlbumId);
			break;
			case R.id.ivComment:
			{
				Bundle bundle = new Bundle();
				bundle.putString("id", mMerchantId);
				bundle.putString("aid", mAlbumId);
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
						MerchantPhotoCommentActivity.class,bundle);
			}
			break;
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		Context context = getDialogContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		MenuItemAdapter adapter = new MenuItemAdapter(context);
		adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.photo));
		adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.video));
		// Choices are matched by list position, not by the menu item ids: position 0 picks an
		// existing photo, position 1 starts the camera in video mode.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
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
		// An aspect of 1 by 1 asks the cropper for a square image.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	}
	
	@Override
	protected void onPictureChoosed(String filePath,String displayName) {
		super.onPictureChoosed(filePath,displayName);
		XHUtils.launchUploadMerchantPhotoActivity(mMerchantId, filePath, mType, false);
	}
	
	@Override
	protected void onlaunchVideoCapture() {
		Intent intent = new Intent(this, VideoRecordActivity.class);
		// Quality 0 is the low setting of EXTRA_VIDEO_QUALITY; the result arrives under
		// REQUEST_CAMERA, so onCameraResult handles it.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, REQUEST_CAMERA);
	}
	
	@Override
	protected void onCameraResult(Intent data) {
		// The video recorder returns a file URI whose path is used directly; duration is not known
		// here, so 0 is passed on.
		if(mIsCameraVideo){
			String path = data.getData().getPath();
			onVideoChoose(path,0);
		}else{
			super.onCameraResult(data);
		}
	}
	
	@Override
	protected void onVideoChoose(String videoPath, long duration) {
		super.onVideoChoose(videoPath, duration);
		XHUtils.launchUploadMerchantPhotoActivity(mMerchantId, videoPath, mType, true);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Dropping the pagination makes the next comment load start again from the first page
		// instead of continuing after the old last item.
		pushEventRefresh(XHEventCode.HTTP_GetMerchantPhotoDetail, mMerchantId,mAlbumId);
		mHttpPagination = null;
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// The third event parameter is the paging cursor; onEventRunEnd reads it back to choose
		// between replacing and appending.
		pushEventLoad(XHEventCode.HTTP_GetMerchantPhotoComment, mMerchantId,mAlbumId,
				XHUtils.getHttpLast(mHttpPagination));
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_GetMerchantPhotoDetail){
			if(event.isSuccess()){
				PhotoDetail detail = (PhotoDetail) event.getReturnParamAtIndex(0);
				mTextViewName.setText(detail.name);
				mTextViewTitle.setText(detail.name);
				// Progress runs from 0 to 100, so a star value of 4.5 becomes 45.
				mRatingBar.setMax(100);
				mRatingBar.setProgress((int) (detail.star * 10));
				// An empty price leaves the field blank instead of showing the money unit alone.
				if(TextUtils.isEmpty(detail.price)){
					mTextViewPrice.setText(null);
				}else{
					mTextViewPrice.setText(detail.price + getString(R.string.money_unit));
				}
				updatePraiseUI(detail);
				mTextViewMerchantNum.setText(getString(R.string.photo_merchant_num, detail.num));
				
				PhotoPageAdapter adapter = new PhotoPageAdapter(this);
				adapter.setPhotos(detail.photos);
				// The indicator follows the adapter's page count, e.g. 9 photos give 3 pages, and
				// is reset to the first page.
				mPageIndicator.setPageCount(adapter.getCount());
				mPageIndicator.setPageCurrent(0);
				mViewPager.setAdapter(adapter);
				
				// Clearing comments and marking more data as available lets the endless adapter
				// ask for the first comment page of this detail.
				mEndlessAdapter.setHasMore(true);
				mCommentsAdapter.clear();
				
				mPhotoDetail = detail;
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_GetMerchantPhotoComment){
			
			if(event.isSuccess()){
				List<MerchantCommentsListActivity.Comments> list = (List<MerchantCommentsListActivity.Comments>) event.getReturnParamAtIndex(0);
				String last = (String) event.getParamAtIndex(2);
				// An empty cursor means the first page, so the list is replaced; later pages are
				// appended. The count shown is the number loaded so far, not a server total.
				if(TextUtils.isEmpty(last)){
					mCommentsAdapter.replaceAll(list);
				}else{
					mCommentsAdapter.addAll(list);
				}
				
				mTextViewComment.setText(getString(R.string.photo_comment_num, mCommentsAdapter.getCount()));
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_AddMerchantPhotoPraise){
			// The server reply is not read; a successful call is taken to flip the like state,
			// e.g. 7 likes and not liked become 8 likes and liked.
			if(event.isSuccess() && mPhotoDetail != null){
				mPhotoDetail.islike = mPhotoDetail.islike ? false : true;
				if(mPhotoDetail.islike){
					mPhotoDetail.like ++;
				}else{
					mPhotoDetail.like --;
				}
				updatePraiseUI(mPhotoDetail);
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_AddMerchantPhotoComment){
			if(event.isSuccess()){
				// After a new comment, the same reset as a refresh reloads comments from the first
				// page, leaving the header untouched.
				mHttpPagination = null;
				mEndlessAdapter.setHasMore(true);
				mCommentsAdapter.clear();
			}
		}
	}
	
	/**
	 * Red icon when liked, plain icon otherwise; the count is followed by the "people" string.
	 */
	protected void updatePraiseUI(PhotoDetail detail){
		mImageViewPraise.setImageResource(detail.islike ? 
				R.drawable.contast_icon_praise_red : R.drawable.contast_icon_praise);
		mTextViewNum.setText(detail.like + getString(R.string.people));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		
		// The header row's getItem returns null, so only comment rows open the reply screen.
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof MerchantCommentsListActivity.Comments){
			MerchantCommentsListActivity.Comments comments = (MerchantCommentsListActivity.Comments) obj;
			Bundle bundle = new Bundle();
			bundle.putString("id", mMerchantId);
			bundle.putString("aid", mAlbumId);
			bundle.putString("cid", comments.getId());
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, 
					MerchantPhotoReplyActivity.class,bundle);
		}
	}

	@Override
	protected ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		
		// Injecting into the activity binds its @ViewInject header fields to this inflated view;
		// until this runs those fields are null.
		View v = LayoutInflater.from(this).inflate(R.layout.adapter_merchant_photo_detail, null);
		FinalActivity.initInjectedView(this, v);
		
		// The header is section one, so comment rows come after it in the combined list.
		adapter.addSection(new DetailAdapter(v));
		mCommentsAdapter = new MerchantCommentsListActivity.CommentsAdapter();
		adapter.addSection(mCommentsAdapter);
		
		return adapter;
	}
	
	

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the indicator dot in step with the visible photo page.
		mPageIndicator.setPageCurrent(position);
	}

	/**
	 * Exposes one fixed view as a single list row; getView always returns that same view and
	 * ignores convertView.
	 */
	private static class DetailAdapter extends BaseAdapter{

		private View mConvertView;
		
		public DetailAdapter(View v){
			mConvertView = v;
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
			return mConvertView;
		}
		
	}
	
	private class PhotoPageAdapter extends CommonPagerAdapter implements View.OnClickListener{

		private List<Photo> mPhotos = new ArrayList<Photo>();
		private Context mContext;
		public PhotoPageAdapter(Context context) {
			mContext = context;
		}
		
		/**
		 * Copies the list so later changes to the caller's list don't affect paging.
		 */
		public void setPhotos(List<Photo> photos){
			mPhotos.clear();
			mPhotos.addAll(photos);
			
			// four photos per page
			int count = mPhotos.size();
			// Rounds up: 9 photos give 9 / 4 = 2 plus 1 for the remainder, so 3 pages; an empty
			// list gives 0 pages.
			setPageCount(count / 4 + (count % 4 > 0 ? 1 : 0));
		}
		
		@Override
		protected View getView(View convertView, int position) {
			// Click listeners are set once when the page view is created; each slot's tag, updated
			// on every bind, tells onClick which photo was tapped.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).
						inflate(R.layout.adapter_photo_detail_photopage, null);
				ViewHolder holder = new ViewHolder();
				FinalActivity.initInjectedView(holder,convertView);
				holder.mView1.setOnClickListener(this);
				holder.mView2.setOnClickListener(this);
				holder.mView3.setOnClickListener(this);
				holder.mView4.setOnClickListener(this);
				
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
			
			// Page index becomes the index of the page's first photo, e.g. page 2 starts at photo
			// 8.
			position *= 4;
			Photo p1;
			Photo p2;
			Photo p3;
			Photo p4;
			int count = mPhotos.size();
			// The first slot always exists because setPhotos counts only pages that hold at least
			// one photo; the other slots are null past the end of the list.
			p1 = mPhotos.get(position);
			p2 = (position + 1) < count ? mPhotos.get(position + 1) : null;
			p3 = (position + 2) < count ? mPhotos.get(position + 2): null;
			p4 = (position + 3) < count ? mPhotos.get(position + 3) : null;
			
			updateUI(p1,holder.mImageView1,holder.mVideoView1,holder.mView1);
			updateUI(p2,holder.mImageView2,holder.mVideoView2,holder.mView2);
			updateUI(p3,holder.mImageView3,holder.mVideoView3,holder.mView3);
			updateUI(p4,holder.mImageView4,holder.mVideoView4,holder.mView4);
			
			return convertView;
		}
		/**
		 * Tags the slot with its photo, or null, before anything else so a click on an empty slot
		 * does nothing.
		 */
		protected void updateUI(Photo p,ImageView iv,View viewVideo,View view){
			view.setTag(p);
			if(p == null){
				// INVISIBLE, not GONE, keeps empty slots taking space so the last page keeps the
				// same grid.
				view.setVisibility(View.INVISIBLE);
			}else{
				view.setVisibility(View.VISIBLE);
				XApplication.setBitmapEx(iv, p.thumb, R.drawable.default_pic_126);
				
				// Type 2 marks a video; its overlay icon is shown only for those items.
				if(p.type == 2){
					viewVideo.setVisibility(View.VISIBLE);
				}else{
					viewVideo.setVisibility(View.GONE);
				}
			}
		}
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if(obj != null && obj instanceof Photo){
				Photo photo = (Photo) obj;
				Bundle bundle = new Bundle();
				// Hands over the whole detail plus the tapped photo's index in the full list, not
				// within the page, so the viewer can open at that photo.
				bundle.putSerializable("photodetail", mPhotoDetail);
				bundle.putInt("page", mPhotos.indexOf(photo));
				bundle.putString("id", mMerchantId);
				bundle.putString("aid", mAlbumId);
				bundle.putString("merchantName", getIntent().getStringExtra("merchantName"));
				AndroidEventManager.getInstance().runEvent(XHEventCode.Launch_Activity_IN_GROUP, 
						MerchantLookPhotoDetailActivity.class,bundle);
			}
		}
		
	}
	/**
	 * Views of one four-slot photo page; fields are bound by FinalActivity.initInjectedView from
	 * the page layout.
	 */
	private static class ViewHolder{
		@ViewInject(id=R.id.ivPic1)
		ImageView mImageView1;
		@ViewInject(id=R.id.ivPic2)
		ImageView mImageView2;
		@ViewInject(id=R.id.ivPic3)
		ImageView mImageView3;
		@ViewInject(id=R.id.ivPic4)
		ImageView mImageView4;
		@ViewInject(id=R.id.ivVideo1)
		View mVideoView1;
		@ViewInject(id=R.id.ivVideo2)
		View mVideoView2;
		@ViewInject(id=R.id.ivVideo3)
		View mVideoView3;
		@ViewInject(id=R.id.ivVideo4)
		View mVideoView4;
		@ViewInject(id=R.id.view1)
		View mView1;
		@ViewInject(id=R.id.view2)
		View mView2;
		@ViewInject(id=R.id.view3)
		View mView3;
		@ViewInject(id=R.id.view4)
		View mView4;
	}
	
	/**
	 * Expects event parameters (merchant id, album id). An exception from doPost or parsing leaves
	 * the event unsuccessful, so onEventRunEnd changes nothing.
	 */
	private static class GetRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			String aid = (String) event.getParamAtIndex(1);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sid", id);
			params.put("aid", aid);
			
			JSONObject jobj = doPost("http://admin.photoapp.example/api/api.php?m=Store&a=album", params);
			PhotoDetail detail = new PhotoDetail(jobj);
			// Returned at index 0, where onEventRunEnd reads it.
			event.addReturnParam(detail);
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Serializable so it can travel in a Bundle to the photo viewer. num starts at "0" so the
	 * header shows a count even when the response has none.
	 */
	static class PhotoDetail implements Serializable{
		private static final long serialVersionUID = 1L;
		String name;
		String price;
		float star;
		String num = "0";
		int like;
		boolean islike;
		List<Photo> photos = new ArrayList<MerchantPhotoDetailActivity.Photo>();
		public PhotoDetail(JSONObject jobj) {
			JsonParseUtils.parse(jobj, this);
			// Photos come from the "list" array of the detail response.
			JsonParseUtils.parseArrays(jobj, photos, "list", Photo.class);
		}
	}
	static class Photo extends IDObject implements Serializable{
		private static final long serialVersionUID = 1L;
		String name;
		int type;
		String thumb;
		long time;
		String video;
		String media;
		public Photo(JSONObject jobj) throws JSONException {
			// A photo without an "id" makes getString throw JSONException.
			super(jobj.getString("id"));
			JsonParseUtils.parse(jobj, this);
		}
		
	}
	
	/**
	 * Parameters are (merchant id, album id, cursor). It returns the comment list at index 0 and
	 * the paging data parsed from the same response at index 1.
	 */
	private static class GetCommentRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			String aid = (String) event.getParamAtIndex(1);
			String last = (String) event.getParamAtIndex(2);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sid", id);
			params.put("aid", aid);
			params.put("last", last);

			JSONObject jobj = doPost("http://admin.photoapp.example/api/api.php?m=Store&a=albumcomment", params);
			List<MerchantCommentsListActivity.Comments> list = JsonParseUtils.parseArrays(jobj, "list", MerchantCommentsListActivity.Comments.class);
			event.addReturnParam(list);
			HttpPageParam param = new HttpPageParam(jobj);
			event.addReturnParam(param);
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Sends the merchant and album ids only and ignores the reply body; success means only that
	 * doPost returned without throwing.
	 */
	static class PriaseRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			String aid = (String) event.getParamAtIndex(1);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sid", id);
			params.put("aid", aid);
			
			doPost("http://admin.photoapp.example/api/api.php?m=Store&a=albumlike", params);
			
			event.setSuccess(true);
		}
		
	}
	
}
