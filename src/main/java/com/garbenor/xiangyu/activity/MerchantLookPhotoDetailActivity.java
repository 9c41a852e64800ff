/*
 * Shows a swipeable gallery of a merchant album's photos, handed over as a serialized detail
 * object in the launching intent. A top caption and a bottom bar show the album's name, price,
 * star rating and praise count, and the caption changes with each page through onPageSelected.
 * Taps between the two bars show or hide both bars. Praise and report requests go out as
 * event-manager HTTP events, and their results come back through onEventRunEnd, which updates the
 * local like state. The title-right button opens a context menu for sharing, reporting or saving
 * the current photo.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.ShareDialog;
import com.garbenor.xiangyu.ShareUtils;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import uk.co.senab.photoview.PhotoView;

public class MerchantLookPhotoDetailActivity extends XHBaseActivity
	implements ViewPager.OnPageChangeListener,View.OnTouchListener,ShareDialog.OnShareDialogClickListener{

	/**
	 * Comes from the "photodetail" extra, and its photos list backs the pager; getCurrentPhoto
	 * indexes that list by pager position.
	 */
	private MerchantPhotoDetailActivity.PhotoDetail mPhotoDetail;
	/**
	 * Local copies of the server's like state, seeded from mPhotoDetail and changed only when a
	 * praise event succeeds.
	 */
	private boolean mIsLike;
	private int		 mLikeNum;
	private String mMerchantId;
	private String mAlbumId;

	@ViewInject(id=R.id.vp)ViewPager mViewPager;
	@ViewInject(id=R.id.viewTop)View mViewTop;
	@ViewInject(id=R.id.tvInfo)TextView mTextViewInfo;
	@ViewInject(id=R.id.viewBottom)View mViewBottom;
	@ViewInject(id=R.id.rb)RatingBar mRatingBar;
	@ViewInject(id=R.id.tvName)TextView mTextViewName;
	@ViewInject(id=R.id.tvPrice)TextView mTextViewPrice;
	@ViewInject(id=R.id.tvPriase,click="onClick")TextView mTextViewPriase;
	@ViewInject(id=R.id.tvComment,click="onClick")View mViewComment;
		
	private GestureDetector mGestureDetector;
	private View mViewTitleRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMerchantId = getIntent().getStringExtra("id");
		mAlbumId = getIntent().getStringExtra("aid");
		mPhotoDetail = (MerchantPhotoDetailActivity.PhotoDetail) getIntent().getSerializableExtra("photodetail");
		int page = getIntent().getIntExtra("page", 0);

		mIsLike = mPhotoDetail.islike;
		mLikeNum = mPhotoDetail.like;
		
		mViewTitleRight = addImageButtonInTitleRight(R.drawable.navbar_icon_menum);
		registerForContextMenu(mViewTitleRight);
		
		// Must run before any @ViewInject field is used, such as mViewPager just below.
		FinalActivity.initInjectedView(this);
		mGestureDetector = new GestureDetector(this, mListener);
		
		ImagePagerAdapter adapte = new ImagePagerAdapter(this,mPhotoDetail.photos);
		mViewPager.setAdapter(adapte);
		mViewPager.setOnPageChangeListener(this);
		// ViewPager only calls onPageSelected when the item actually changes, and a new pager
		// already sits on 0, so page 0 fills its caption by a direct call.
		if (page != 0) {
			mViewPager.setCurrentItem(page,false);
		}else {
			onPageSelected(0);
		}
		mTextViewName.setText(mPhotoDetail.name);
		if (TextUtils.isEmpty(mPhotoDetail.price)) {
			mTextViewPrice.setText(null);
		}else {
			// For example, a price of "88" becomes "88" followed by the money_unit string; an
			// empty or null price clears the text.
			mTextViewPrice.setText(new StringBuilder(String.valueOf(mPhotoDetail.price)).append(getString(R.string.money_unit)).toString());
		}
		// Sets a 0–100 scale for the progress that XHUtils.getRatingBarProgress derives from the
		// star value.
		mRatingBar.setMax(100);
		mRatingBar.setProgress(XHUtils.getRatingBarProgress(mPhotoDetail.star));
		
		updatePraiseUI();
		
		// The praise runner is shared with MerchantPhotoDetailActivity and receives the merchant
		// id and album id pushed from onClick.
		mEventManager.registerEventRunner(XHEventCode.HTTP_AddMerchantPhotoPraise, new MerchantPhotoDetailActivity.PriaseRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_MerchantPhotoReport, new ReportRunner());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.photo_detail;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posted so that it runs from the pager's message queue after resume; onPause runs the
		// same event with no margin value.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				mEventManager.runEvent(XHEventCode.Set_SlidingTouchModeMargin, 
						SystemUtils.dipToPixel(MerchantLookPhotoDetailActivity.this, 50));
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mEventManager.runEvent(XHEventCode.Set_SlidingTouchModeMargin);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int y = (int)ev.getY();
		// only detect taps between the title bar and the bottom info bar
		if (y > SystemUtils.dipToPixel(this, 50)
				&& y < XApplication.getScreenHeight() - mViewBottom.getHeight()) {
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * The top bar's visibility decides both, so the two bars always change together.
	 */
	protected void showOrHideInfoView(){
		if (mViewTop.getVisibility() == View.VISIBLE) {
			mViewTop.setVisibility(View.GONE);
			mViewBottom.setVisibility(View.GONE);
		}else {
			mViewTop.setVisibility(View.VISIBLE);
			mViewBottom.setVisibility(View.VISIBLE);
		}
	}
	
	protected void updatePraiseUI(){
		// For example, 12 likes shows "12" plus the people string, with the red icon only while
		// mIsLike is true.
		mTextViewPriase.setText(new StringBuilder(String.valueOf(mLikeNum)).append(getString(R.string.people)).toString());
		mTextViewPriase.setCompoundDrawablesWithIntrinsicBounds(mIsLike?R.drawable.contast_icon_praise_red:R.drawable.contast_icon_praise,
				0, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tvPriase) {
			// The count and icon are left unchanged here and update only in onEventRunEnd once the
			// request succeeds.
			pushEvent(XHEventCode.HTTP_AddMerchantPhotoPraise,mMerchantId,mAlbumId);
		}else if (id == R.id.tvComment) {
			Bundle b = new Bundle();
			b.putString("id", mMerchantId);
			b.putString("aid", mAlbumId);
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
					MerchantPhotoCommentActivity.class,b);
		}
	}

	private GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener(){
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			showOrHideInfoView();
			return super.onSingleTapUp(e);
		}
		
	};
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Opens the menu that was registered for this same view in onCreate.
		openContextMenu(mViewTitleRight);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == XHEventCode.HTTP_AddMerchantPhotoPraise) {
			if (event.isSuccess()) {
				// Toggles, then moves the count the same way. For example, unliked with 12 becomes
				// liked with 13, and a second success goes back to unliked with 12. A failed
				// request changes nothing.
				mIsLike = !mIsLike;
				if (mIsLike) {
					mLikeNum ++;
				}else {
					mLikeNum --;
				}
				updatePraiseUI();
			}
		}else if (code == XHEventCode.HTTP_MerchantPhotoReport) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.toast_report_success);
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.homepage_menu_title);
		// Item ids 1 to 3 are matched in onContextItemSelected; id 4 has no branch, so choosing it
		// only closes the menu.
		menu.add(0,1,0, R.string.share);
		menu.add(0,2,0, R.string.photo_reportpic);
		menu.add(0,3,0,R.string.photo_savepic);
		menu.add(0,4,0, R.string.cancel);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Read before the branch, so report and save act on the page showing when the item was
		// picked.
		MerchantPhotoDetailActivity.Photo p = getCurrentPhoto();
		if (id == 1) {
			ShareDialog d = new ShareDialog(getDialogContext(), this);
			d.showFriendAndShortMessage(false);
			d.show();
		}else if (id == 2) {
			pushEvent(XHEventCode.HTTP_MerchantPhotoReport,p.getId());
		}else if (id == 3) {
			saveImage(p.media);
		}
		return super.onContextItemSelected(item);
	}
	
	protected MerchantPhotoDetailActivity.Photo getCurrentPhoto() {
		// Pager positions line up with list indexes because the adapter copies this list in the
		// same order.
		return mPhotoDetail.photos.get(mViewPager.getCurrentItem());
	}
	
	protected void saveImage(String picUrl){
		// Only a bitmap already in the FinalBitmap cache can be saved; if the image has not loaded
		// yet, the failure toast shows and nothing is downloaded.
		final Bitmap bitmap = FinalBitmap.create(this).getBitmapFromCache(picUrl);
		if (bitmap != null) {
			showXProgressDialog();
			// The media-store insert runs off the UI thread, and onPostExecute closes the progress
			// dialog opened just above back on the UI thread.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					MediaStore.Images.Media.insertImage(MerchantLookPhotoDetailActivity.this.getContentResolver(), 
							bitmap, "title", "modified with Aviary Feather");
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					dismissXProgressDialog();
					ToastManager.getInstance(MerchantLookPhotoDetailActivity.this).show(R.string.toast_save_success);
				}	
			}.execute();
		}else {
			ToastManager.getInstance(this).show(R.string.photo_savefail);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// The caption is the photo's name, the photo_uploadfrom string, a space, and p.time
		// formatted with DateFormatUtils.dfSlash.
		MerchantPhotoDetailActivity.Photo p = mPhotoDetail.photos.get(pos);
		mTextViewInfo.setText(new StringBuilder(String.valueOf(p.name))
				.append(getString(R.string.photo_uploadfrom)).append(" ")
				.append(DateFormatUtils.format(p.time, DateFormatUtils.dfSlash)).toString());
	}

	@Override
	public void OnClick(int type) {
		MerchantPhotoDetailActivity.Photo p = getCurrentPhoto();
		ShareUtils.doShare(type,
				getString(R.string.share_merchant_photo_text
						, getIntent().getStringExtra("merchantName"),mPhotoDetail.name),
				p.media);
	}
	
	/**
	 * Copies the photo list and sets the page count once, so later changes to the source list do
	 * not reach the pager.
	 */
	private class ImagePagerAdapter extends CommonPagerAdapter implements View.OnClickListener{

		private List<MerchantPhotoDetailActivity.Photo> mPhotos = new ArrayList<MerchantPhotoDetailActivity.Photo>();
		private Context mContext;
		
		public ImagePagerAdapter(Context c,List<MerchantPhotoDetailActivity.Photo> photos){
			mContext = c;
			mPhotos.addAll(photos);
			setPageCount(mPhotos.size());
		}
		
		@Override
		protected View getView(View v, int nPos) {
			// A new page inflates the layout and sets the video listener once. A recycled page
			// drops its old image view at index 0, and a new PhotoView is inserted there, leaving
			// the layout's other children in place.
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.adapter_look_merchant_photo, null);
				v.findViewById(R.id.ivVideo).setOnClickListener(this);
			}else {
				((ViewGroup)v).removeViewAt(0);
			}
			
			MerchantPhotoDetailActivity.Photo p = mPhotos.get(nPos);
			ImageView iv = new PhotoView(mContext);
			iv.setId(R.id.ivPic);
			((ViewGroup)v).addView(iv, 0,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			
			View viewVideo = v.findViewById(R.id.ivVideo);
			// The tag is refreshed on every bind, so the click listener set only at inflation
			// still sees the photo on this page.
			viewVideo.setTag(p);
			XApplication.setBitmapEx(iv,p.media,R.drawable.default_pic_126);
			// Type 2 marks a video, which shows the play overlay.
			if (p.type == 2) {
				viewVideo.setVisibility(View.VISIBLE);
			}else {
				viewVideo.setVisibility(View.GONE);
			}
			return v;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() != R.id.ivPic) {
				// The photo comes from the tag set in getView, and only type 2 starts playback of
				// its video.
				MerchantPhotoDetailActivity.Photo p = (MerchantPhotoDetailActivity.Photo) v.getTag();
				if (p.type == 2) {
					VideoPlayActivity.launch(MerchantLookPhotoDetailActivity.this, p.video);
				}
			}
			
		}
		
	}
	
	/**
	 * Posts the reported photo id under "pid". Success is set only after doPost returns without
	 * throwing.
	 */
	private static class ReportRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			// Index 0 is the photo id pushed from onContextItemSelected.
			String pid = (String) event.getParamAtIndex(0);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("pid", pid);
			doPost("http://admin.merchantapp.example/api/api.php?m=Media&a=report",
					mapValues);
			event.setSuccess(true);
		}
		
	}
	
}
