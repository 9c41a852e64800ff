/*
 * Shows one photo at a time in a pager whose current page hosts an embedded
 * SinglePhotodetailActivity, and whose neighbouring pages are blank views that mark an earlier or
 * later photo. Subclasses call changeItem with a photoInfo; its prev/next flags decide the page
 * count and which page hosts the detail activity. Subclasses also supply the current photo and the
 * avatar, report and more actions. Bottom-tab clicks go through onClick, and the like and delete
 * requests go out as events whose results return in onEventRunEnd. A counted overlay progress
 * indicator is shared by these requests, so each show must be paired with a dismiss.
 */
package com.garbenor.xiangyu.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.StringIdException;
import com.garbenor.core.ToastManager;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.ShareDialog;
import com.garbenor.xiangyu.ShareUtils;
import com.garbenor.xiangyu.XDialog;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHBaseUIFactory;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.model.photoInfo;
import com.garbenor.xiehou.view.ViewPagerEx;

import net.tsz.afinal.FinalBitmap;

public abstract class AlbumActivity extends ActivityGroup implements ViewPager.OnPageChangeListener
,View.OnClickListener , EventManager.OnEventListener, ShareDialog.OnShareDialogClickListener{

	protected ImageView mViewBack;
	protected TextView mTextViewTitle;
	protected ViewPagerEx mViewPager;
	
	/**
	 * Detail activity embedded in the current page, looked up by changeItem under the page index
	 * used as its id; null until changeItem runs.
	 */
	protected SinglePhotodetailActivity curActivity;
	
	protected GroupPagerAdapter mAdapter;
	
	protected LinearLayout bottomTab;
	protected TextView comment_tab;
	protected TextView good_tab; 
	protected TextView avatar_tab;
	protected TextView share_tab;
	protected TextView more_tab;
	
	/**
	 * Photo that the page count and page contents are built from; while it is null the adapter
	 * reports zero pages.
	 */
	protected photoInfo item; 
	protected String uid;
	
	/**
	 * Forwarded as the "type" extra to every detail activity that getView starts.
	 */
	protected int type;

	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	
	/**
	 * Overlay view attached to the window manager while the progress indicator is visible, and
	 * cleared when the last dismiss removes it.
	 */
	protected FrameLayout mViewXProgressDialog; 
	protected boolean mIsXProgressDialogShowing = false;
	/**
	 * True when the local user id equals the photo's uid; it chooses between the avatar and report
	 * actions and picks the share text. It keeps its previous value when the photo has no uid.
	 */
	protected boolean isown = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum);
		
		mViewPager = (ViewPagerEx) findViewById(R.id.vp);
		mViewPager.setOnPageChangeListener(this);
		
		mAdapter = new GroupPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		
		RelativeLayout title = (RelativeLayout) findViewById(R.id.viewTitle);
		XHBaseUIFactory f = new XHBaseUIFactory(this);
		mTextViewTitle = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_title, null);
		title.addView(mTextViewTitle, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin = f.getTitleBackButtonLeftMargin();
		lp.topMargin = f.getTitleRightImageButtonTopMargin();
		
		ImageView back = (ImageView) f.createTitleBackButton();
		// The "istop" extra only swaps the icon between menu and back; the click still goes to
		// onLeftBackButtonCliked.
		back.setImageResource(this.getIntent().getBooleanExtra("istop", false)?R.drawable.navbar_icon_menu:R.drawable.navbar_icon_back);
		title.addView(back,lp);
		mViewBack = back;
		mViewBack.setOnClickListener(this);
		
		bottomTab = (LinearLayout)findViewById(R.id.tab);//按钮栏
		comment_tab = (TextView)findViewById(R.id.comment);
		good_tab = (TextView)findViewById(R.id.good);
		avatar_tab = (TextView)findViewById(R.id.avatar);
		share_tab = (TextView)findViewById(R.id.share);
		more_tab = (TextView)findViewById(R.id.more);
		
		avatar_tab.setOnClickListener(this);
		comment_tab.setOnClickListener(this);
		good_tab.setOnClickListener(this);
		share_tab.setOnClickListener(this);
		more_tab.setOnClickListener(this);
		// Registering the more tab lets a long press open this activity's context menu, in
		// addition to the normal click handling.
		this.registerForContextMenu(more_tab);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests may have raised the show counter several times, so dismiss repeats
		// until the count reaches zero and the overlay is removed from the window manager.
		while(mXProgressDialogShowCount>0){
			dismissXProgressDialog();
		}
	}
	
	/**
	 * Empty hook for subclasses; the base class does nothing with it.
	 */
	public void setindicateVisible(boolean isVisble){}
	public void setAvatar_Tab(int resId,int imgResId){
		avatar_tab.setCompoundDrawablesWithIntrinsicBounds(0, imgResId, 0, 0);
		avatar_tab.setText(resId);
	}
	public void setMore_TabSelectItem(boolean isDeleteItem){}
	protected void onDataLoadEnd(){
		bottomTab.setVisibility(View.VISIBLE);
	}
	/**
	 * Stores the like state on the embedded detail activity's photo, then switches the praise
	 * tab's text and icon to match.
	 */
	public void praise(boolean isp){
		if(curActivity != null){
			curActivity.infoAdapter.myphotoInfo.setIslike(isp);
		}
		if(isp){
			good_tab.setText(R.string.praised);
			good_tab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_pic_good_qian, 0, 0);
		}
		else{
			good_tab.setText(R.string.praise);
			good_tab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_pic_good_n, 0, 0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
	
	protected void onLeftBackButtonCliked(){
		finish();
	}
	
	/**
	 * Removing the adapter first makes the pager drop its existing pages (destroyItem also
	 * destroys their hosted activities), so the new item is built fresh. Example: prev and next
	 * both set gives 3 pages, with the detail at index 1; prev only gives 2 pages, detail at 1;
	 * next only gives 2 pages, detail at 0; neither gives a single page at 0.
	 */
	protected void changeItem(photoInfo item){
		mViewPager.setAdapter(null);
		this.item = item;
		if(item.getUid()!=null){
			isown = IMKernel.getLocalUser().equals(item.getUid());
		}
		
		mViewPager.setAdapter(mAdapter);
		if(mAdapter.getCount()==3){
			// The ids "0" and "1" match the page positions that getView passes to startActivity.
			curActivity = (SinglePhotodetailActivity) getLocalActivityManager().getActivity("1");
			mViewPager.setCurrentItem(1, false);
		}else if(mAdapter.getCount()==2){
			if(item.getPrev()){
				curActivity = (SinglePhotodetailActivity) getLocalActivityManager().getActivity("1");
				mViewPager.setCurrentItem(1, false);
			}else{
				curActivity = (SinglePhotodetailActivity) getLocalActivityManager().getActivity("0");
				mViewPager.setCurrentItem(0, false);
			}
		}else{
			curActivity = (SinglePhotodetailActivity) getLocalActivityManager().getActivity("0");
		}
	}
	/**
	 * Saves only a bitmap already held in FinalBitmap's cache and does not download it. The
	 * media-store insert runs off the UI thread while the overlay shows, and the success toast
	 * follows it; a cache miss shows the failure toast at once.
	 */
	protected void saveImage(String imgUrl){
		FinalBitmap fb = FinalBitmap.create(this);
		 final Bitmap bitmap = fb.getBitmapFromCache(imgUrl);
		if(bitmap!=null){
			showXProgressDialog();
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", "modified with Aviary Feather");
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					dismissXProgressDialog();
					ToastManager.getInstance(AlbumActivity.this).show(R.string.toast_save_success);
				}
			}.execute();
		}else{
			ToastManager.getInstance(this).show(R.string.photo_savefail);
		}
	}
	/**
	 * Caches page views by position. Because getItemPosition returns POSITION_NONE, each reset
	 * rebuilds every page instead of reusing stale ones.
	 */
	protected class GroupPagerAdapter extends PagerAdapter{

		public SparseArray<View> mMapPosToView = new SparseArray<View>();
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {  
			((ViewPager)container).removeView((View)object);  
			mMapPosToView.remove(position);
			// Uses the same position-string id that getView gave the embedded activity, so the
			// hosted detail activity is torn down together with its page.
			XHApplication.destroy(AlbumActivity.this, String.valueOf(position));
		}  
		@Override 
		public Object instantiateItem(ViewGroup container, int position) {  
			View v = mMapPosToView.get(position);
			if(v == null){
				v = getView(position);
				mMapPosToView.put(position, v);
			}
			((ViewPager)container).addView(v);  
			return(v);  
		} 
		
		// Neighbouring pages are empty placeholders; only the current photo hosts a detail activity
		protected View getView(int nPos){
			Intent i=new Intent(AlbumActivity.this,SinglePhotodetailActivity.class);

			// With 3 pages only index 1 hosts the detail. With 2 pages the blank page is index 0
			// when prev is set and index 1 when next is set. Index 2 is always blank.
			if(nPos == 0){
				if(getCount() == 3){
					return new View(AlbumActivity.this);
				}else if(getCount() == 2){
					if(item.getPrev())
						return new View(AlbumActivity.this);
				}
			}else if(nPos == 1){
				if(getCount() == 2){
					if(item.getNext())
						return new View(AlbumActivity.this);
				}
			}else if(nPos == 2){
				return new View(AlbumActivity.this);
			}
			
			i.putExtra("type", type);
			i.putExtra("uid", uid);
			i.putExtra("photoInfo",item);
			// Starting under the position string lets changeItem and destroyItem find this
			// activity again by the same id.
			Window w=getLocalActivityManager().startActivity(String.valueOf(nPos), i);
			View v = w.getDecorView();
			return v;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public int getCount() {
			// One page for the current photo, plus one for each of prev and next, so the count is
			// 0 to 3.
			if(item == null)
				return 0;
			int nCount = 1;
			if(item.getPrev()){
				++nCount;
			}
			if(item.getNext()){
				++nCount;
			}
			return nCount;
		}
		
		@Override
		public boolean isViewFromObject(View v, Object o) {  
			return (v==o);  
		} 
	}
	
	/**
	 * Uses item directly rather than getCurrentPhotoInfo, and opens the comment editor inside the
	 * group with the photo id and cid "0".
	 */
	protected void onCommentButtonCliked() {
		if(item!=null&&!checkBlackList(item)){
			Bundle b = new Bundle();
			b.putString("picid", item.getPid());
			b.putString("cid", "0");
	        mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, CommentEditActivity.class, b,2, false);
		}
	}
	/**
	 * Blocks repeated like requests until onEventRunEnd sees the HTTP_PhotoSendLike completion and
	 * clears it.
	 */
	private boolean ispraising = false;
	protected void onPraiseButtonCliked() {
		if(!ispraising){
			photoInfo pi = getCurrentPhotoInfo();
			if(pi!=null&&!checkBlackList(pi)){
				mEventManager.pushEventEx(XHEventCode.HTTP_PhotoSendLike, this, pi.getPid());
				ispraising = true;
				showXProgressDialog();
			}
		}
	}
	protected void onShareButtonCliked() {
		photoInfo pi = getCurrentPhotoInfo();
		if(pi!=null&&!checkBlackList(pi)){
			ShareDialog s = new ShareDialog(this, this);
			s.showFriendAndShortMessage(false);
			s.show();
		}
	}
	@Override
	public void OnClick(int type) {
		photoInfo pi = getCurrentPhotoInfo();
		if(pi != null){
			if(isown)
				ShareUtils.doShare(type, this.getString(R.string.share_photo_my_text), pi.getPic());
			else
				ShareUtils.doShare(type, this.getString(R.string.share_photo_other_text), pi.getPic());
		}
	}
	/**
	 * In the base class a photo counts as blocked only when it is null; subclasses can override
	 * this to add checks.
	 */
	protected boolean checkBlackList(photoInfo pi){
		return pi==null;
	}
	protected abstract void onAvactarButtonCliked();
	protected abstract void onReportButtonCliked();
	protected abstract void onMoreButtonCliked();
	protected abstract void onPhotoNoExits();
	protected abstract photoInfo getCurrentPhotoInfo();
	
	/**
	 * Asks for confirmation first. Only the positive button pushes the delete event and shows the
	 * overlay, which onEventRunEnd later dismisses.
	 */
	protected void requestDeletePhoto(String id){
		final String id2 = id;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					mEventManager.pushEventEx(XHEventCode.HTTP_DeletePhoto, AlbumActivity.this, id2);
					showXProgressDialog();
				}
			}
		};
		new XDialog(getParent())
		.setMessage(R.string.sure_delete)
		.setPositiveButton(getString(R.string.yes),listener)
		.setNegativeButton(getString(R.string.no),listener)
		.show();
	}
	
	@Override
	public void onClick(View v) {
		if(mViewBack == v){
			onLeftBackButtonCliked();
		}
		else if(comment_tab == v){
			onCommentButtonCliked();
		}
		else if(good_tab == v){
			onPraiseButtonCliked();
		}
		else if(avatar_tab == v){
			// Own photos get the avatar action, others get the report action.
			if(isown)
				onAvactarButtonCliked();//拍脑门功能
			else
				onReportButtonCliked();//举报功能
		}
		else if(share_tab == v){
			onShareButtonCliked();
		}
		else if(more_tab == v){
			onMoreButtonCliked();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// A failure carrying a StringIdException shows that string as a toast; the per-code
		// handling below still runs, so the overlay is dismissed on failure too.
		if(!event.isSuccess()){
			Exception e = event.getFailException();
			if(e instanceof StringIdException)
				ToastManager.getInstance(this).show(((StringIdException)e).getStringId());
		}
		if(event.getEventCode() == XHEventCode.HTTP_PhotoSendLike){
			ispraising = false;
			Object ret = event.getReturnParamAtIndex(0);
			// A return value of 1 means liked and any other integer means not liked; a non-integer
			// result leaves the tab unchanged.
			if(ret instanceof Integer){
				praise((Integer)ret == 1);
			}
			dismissXProgressDialog();
			if(curActivity!=null){
				curActivity.updateLikeList();
			}
		}else if(event.getEventCode() == XHEventCode.HTTP_DeletePhoto){
			dismissXProgressDialog();
		}
	}
	/**
	 * Counts outstanding showXProgressDialog calls so that nested requests share one overlay.
	 */
	protected int mXProgressDialogShowCount = 0;
	protected void showXProgressDialog(){
		++mXProgressDialogShowCount;
		if(!mIsXProgressDialogShowing){
			Context context;
			if(getParent() == null){
				context = this;
			}else{
				context = getParent();
			}
			FrameLayout v = new FrameLayout(context);
			v.setBackgroundColor(0x90000000);
			v.setBackgroundResource(R.drawable.loading_bg);
			
			// Subclasses may return a custom bar; null falls back to a plain indeterminate one.
			ProgressBar pb = onCreateXProgressBar();
			if(pb == null){
				pb = new ProgressBar(context);
				pb.setIndeterminate(true);
			}
			int pbSize = ViewGroup.LayoutParams.WRAP_CONTENT;
			FrameLayout.LayoutParams lpPb = new FrameLayout.LayoutParams(pbSize,pbSize);
			lpPb.gravity = Gravity.CENTER;
			v.addView(pb,lpPb);
			
			// 70 dp square overlay, centred, not focusable and not touch-modal, so touches outside
			// it still reach the windows behind.
			int size = SystemUtils.dipToPixel(this, 70);
			WindowManager mwm = getParent()==null?getWindowManager():getParent().getWindowManager();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size, 
					WindowManager.LayoutParams.TYPE_APPLICATION, 
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
					PixelFormat.RGBA_8888);
			lp.gravity = Gravity.CENTER;
			mwm.addView(v, lp);
			mViewXProgressDialog = v;
			mIsXProgressDialogShowing = true;
		}
	}
	protected void dismissXProgressDialog(){
		if(mIsXProgressDialogShowing){
			// The overlay is removed only when the count drops to zero; after two shows and one
			// dismiss it stays visible.
			if(--mXProgressDialogShowCount == 0){
				WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(mViewXProgressDialog);
				mViewXProgressDialog = null;
				mIsXProgressDialogShowing = false;
			}
		}
	}
	protected ProgressBar onCreateXProgressBar(){
		ProgressBar pb = new ProgressBar(this);
		pb.setIndeterminate(true);
		return pb;
	}
	
	public void onXActivityResult(int reslutCode, int requestCode, Intent data) {
		// Result codes 1 and 2 refresh the embedded detail activity through updateTalkList; other
		// codes are ignored.
		if(reslutCode == 1 || reslutCode == 2){
			if(curActivity!=null)
				curActivity.updateTalkList();
		}
	}
}
