/*
 * Builds a profile page for one user as a pull-to-refresh list whose SectionAdapter holds two
 * single-row sections. The header row (BaseInfoAdapter) shows fans, the follow heart, level, a
 * voice clip and a tab strip. The content row (ContentAdapter) switches between a showcase panel
 * and a paged list of likes. Network results reach onEventRunEnd: a showcase result is stored in
 * mFengcai and pushed into both sections, and like pages fill the list using the paging data kept
 * in mLikeHttpPageParam. The charm and score bars animate through two Scrollers that run() steps
 * on the UI thread. Subclasses supply getUserId_2 and may override hooks such as onSetDefaultSign.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.FilePaths;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.ShareUtils;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.XLocationManager;
import com.garbenor.xiangyu.adapter.HomePageGiftAdapter;
import com.garbenor.xiangyu.adapter.HomePagePhotoAdapter;
import com.garbenor.xiangyu.adapter.HomePageVisitorAdapter;
import com.garbenor.xiangyu.adapter.LikeAdapter;
import com.garbenor.xiangyu.adapter.VideoAdapter;
import com.garbenor.xiangyu.model.Consume;
import com.garbenor.xiangyu.model.Fengcai;
import com.garbenor.xiangyu.model.HomePageBaseInfo;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.Like;
import com.garbenor.xiangyu.model.Share;
import com.garbenor.xiangyu.utils.DateFormatUtils;
import com.garbenor.xiehou.view.XHPullToRefreshListView;

import it.sephiroth.android.library.widget.HorizontalVariableListView;

import java.io.File;
import java.util.List;

/**
 * Runnable is used to step the charm and score bar animations, and the two location listeners
 * receive the static map image and the address for the showcase's map block.
 */
public abstract class BaseHomePageActivity extends PullDownloadRefreshActivity 
		implements Runnable, XLocationManager.OnGetLocationImageListener, XLocationManager.OnGetAddressListener{

	/**
	 * Single-row section whose only view is inflated once in the constructor and returned for
	 * every position, so every field below stays bound to the same views for the adapter's whole
	 * life.
	 */
	protected class ContentAdapter extends BaseAdapter implements View.OnClickListener,
				HorizontalVariableListView.OnItemClickedListener, ScrollBottomLoadListView.OnScrollBottomListener{
		
		/**
		 * The one row view; getView ignores convertView and returns this instance, so no view
		 * recycling or rebinding is needed.
		 */
		protected View mConvertView;
		
		protected View mViewMyFengcai;
		protected View mViewLevel;
		protected TextView mTextViewLevel;
		protected TextView mTextViewCharm;
		protected TextView mTextViewScore;
		protected ProgressBar mProgressBarCharm;
		protected ProgressBar mProgressBarScore;
		protected GridView mGridViewVisitor;
		protected View mViewVisitorBar;
		protected TextView mVisitor;
		protected TextView mTextViewPhotoCount;
		protected GridView mGridViewPhoto;
		protected TextView mTextViewEmptyPhoto;
		protected TextView mTextViewVideoCount;
		protected HorizontalVariableListView mGridViewVideo;
		protected TextView mTextViewEmptyVideo;
		protected TextView mTextViewGiftCount;
		protected GridView mGridViewGift;
		protected TextView mTextViewEmptyGift;
		
		protected View mViewMapLoad;
		protected ImageView mImageViewMap;
		protected View mViewLocation;
		protected View mViewLocationHideNotify;
		protected TextView mTextViewLocationFlag;
		protected TextView mTextViewLocationTime;
		protected TextView mTextViewLocation;
		
		protected TextView mTextViewPhoneInfo;
		protected ImageView mImageViewPhone;
		protected TextView mTextViewPhoneType;
		protected TextView mTextViewMoney;
		protected TextView mTextViewProfession;
		protected TextView mTextViewMarry;
		protected TextView mTextViewPurpose;
		protected TextView mTextViewHobby;
		protected TextView mTextViewOutward;
		protected TextView mTextViewBlood;
		protected TextView mTextViewBirthday;

		protected TextView mTextViewGroupName;
		
		protected View mViewWeibo;
		protected TextView mTextViewWeiboName;
		protected TextView mTextViewWeiboInfo;
		
		protected HomePageVisitorAdapter mVisitorAdapter;
		protected HomePagePhotoAdapter<Fengcai.Photo> mPhotoAdapter;
		protected VideoAdapter<Fengcai.Video> mVideoAdapter;
		protected HomePageGiftAdapter mGiftAdapter;
		
		protected View mViewMyShare;
		protected ScrollBottomLoadListView mListViewShare;
		protected TextView mTextViewNoShare;
		protected LikeAdapter mLikeAdapter;
		
		/**
		 * All view lookups happen once here. Taps on the bars go to this adapter's onClick, the
		 * video strip's item taps go to this adapter's onItemClick, and the visitor, photo and
		 * share lists send item taps to the activity's onItemClick.
		 */
		public ContentAdapter(){
			mConvertView = LayoutInflater.from(BaseHomePageActivity.this).inflate(R.layout.adapter_homepage_content, null);
			mViewMyFengcai = mConvertView.findViewById(R.id.viewMyFengcai);
			
			mConvertView.findViewById(R.id.viewLevelClick).setOnClickListener(this);
			mViewLevel = mConvertView.findViewById(R.id.viewLevel);
			mTextViewLevel = (TextView)mConvertView.findViewById(R.id.tvLevel);
			mTextViewCharm = (TextView)mConvertView.findViewById(R.id.tvCharm);
			mTextViewScore = (TextView)mConvertView.findViewById(R.id.tvScore);
			
			mProgressBarCharm = (ProgressBar)mConvertView.findViewById(R.id.pbCharm);
			mProgressBarScore = (ProgressBar)mConvertView.findViewById(R.id.pbScore);
			
			mConvertView.findViewById(R.id.viewVisitor).setOnClickListener(this);
			mConvertView.findViewById(R.id.viewPhotos).setOnClickListener(this);
			
			mGridViewVisitor = (GridView)mConvertView.findViewById(R.id.gvVisitor);
			mViewVisitorBar = mConvertView.findViewById(R.id.viewVisitor);
			mVisitor = (TextView)mConvertView.findViewById(R.id.visitor);
			mTextViewPhotoCount = (TextView)mConvertView.findViewById(R.id.tvPhotoCount);
			mGridViewPhoto = (GridView)mConvertView.findViewById(R.id.gvPhotos);
			mTextViewEmptyPhoto = (TextView)mConvertView.findViewById(R.id.tvEmptyPhoto);
			mTextViewVideoCount = (TextView)mConvertView.findViewById(R.id.tvVideoCount);
			mGridViewVideo = (HorizontalVariableListView)mConvertView.findViewById(R.id.gvVideos);
			mTextViewEmptyVideo = (TextView)mConvertView.findViewById(R.id.tvEmptyVideo);
			mConvertView.findViewById(R.id.viewVideos).setOnClickListener(this);
			mTextViewGiftCount = (TextView)mConvertView.findViewById(R.id.tvGiftCount);
			mGridViewGift = (GridView)mConvertView.findViewById(R.id.gvGifts);
			mTextViewEmptyGift = (TextView)mConvertView.findViewById(R.id.tvEmptyGift);
			mConvertView.findViewById(R.id.viewGifts).setOnClickListener(this);
			
			mViewMapLoad = mConvertView.findViewById(R.id.viewMapLoad);
			mImageViewMap = (ImageView)mConvertView.findViewById(R.id.ivMap);
			mViewLocation = mConvertView.findViewById(R.id.viewLocation);
			mViewLocationHideNotify = mConvertView.findViewById(R.id.tvMap);
			mTextViewLocationFlag = (TextView)mConvertView.findViewById(R.id.tv);
			mTextViewLocationTime = (TextView)mConvertView.findViewById(R.id.tvLocationTime);
			mTextViewLocation = (TextView)mConvertView.findViewById(R.id.tvLocation);
			
			mTextViewPhoneInfo = (TextView)mConvertView.findViewById(R.id.tvPhoneInfo);
			mImageViewPhone = (ImageView)mConvertView.findViewById(R.id.ivPhone);
			mTextViewPhoneType = (TextView)mConvertView.findViewById(R.id.tvPhoneType);
			mTextViewMoney = (TextView)mConvertView.findViewById(R.id.tvMoney);
			mTextViewProfession = (TextView)mConvertView.findViewById(R.id.tvProfession);
			mTextViewMarry = (TextView)mConvertView.findViewById(R.id.tvMarriage);
			mTextViewPurpose = (TextView)mConvertView.findViewById(R.id.tvPurpose);
			mTextViewHobby = (TextView)mConvertView.findViewById(R.id.tvHobby);
			mTextViewOutward = (TextView)mConvertView.findViewById(R.id.tvOutward);
			mTextViewBlood = (TextView)mConvertView.findViewById(R.id.tvBlood);
			mTextViewBirthday = (TextView)mConvertView.findViewById(R.id.tvBirthday);
			mTextViewGroupName = (TextView)mConvertView.findViewById(R.id.tvGroupName);
			
			mViewWeibo = mConvertView.findViewById(R.id.viewWeibo);
			mViewWeibo.setOnClickListener(this);
			mTextViewWeiboName = (TextView)mConvertView.findViewById(R.id.tvWeiboName);
			mTextViewWeiboInfo = (TextView)mConvertView.findViewById(R.id.tvWeiboInfo);
			
			
			
			mTextViewGroupName.setOnClickListener(this);
			mConvertView.findViewById(R.id.tvTour).setOnClickListener(this);
			
			// The location text and the hidden-location notice stay hidden until
			// onGetAddressFinished reports a resolved address.
			mViewLocation.setVisibility(View.GONE);
			mViewLocationHideNotify.setVisibility(View.GONE);
			
			mVisitorAdapter = new HomePageVisitorAdapter();
			mGridViewVisitor.setAdapter(mVisitorAdapter);
			mGridViewVisitor.setOnItemClickListener(BaseHomePageActivity.this);
			mPhotoAdapter = new HomePagePhotoAdapter<Fengcai.Photo>();
			mGridViewPhoto.setAdapter(mPhotoAdapter);
			mGridViewPhoto.setOnItemClickListener(BaseHomePageActivity.this);
			mGridViewPhoto.setEmptyView(mTextViewEmptyPhoto);
			mVideoAdapter = new VideoAdapter<Fengcai.Video>();
			mGridViewVideo.setAdapter(mVideoAdapter);
			mGridViewVideo.setOnItemClickedListener(this);
			mGiftAdapter = new HomePageGiftAdapter();
			mGridViewGift.setAdapter(mGiftAdapter);
			mGridViewGift.setEmptyView(mTextViewEmptyGift);
			// All empty labels start hidden so none flashes before data arrives; the photo and
			// gift grids manage their own empty views once their adapters change, while the video
			// label is toggled in updateVideoUI.
			mTextViewEmptyVideo.setVisibility(View.GONE);
			mTextViewEmptyPhoto.setVisibility(View.GONE);
			mTextViewEmptyGift.setVisibility(View.GONE);
			
			mViewMyShare = mConvertView.findViewById(R.id.viewMyShare);
			mListViewShare = (ScrollBottomLoadListView)mConvertView.findViewById(R.id.lvShare);
			mTextViewNoShare = (TextView)mConvertView.findViewById(R.id.tvNoShare);
			mTextViewNoShare.setVisibility(View.GONE);
			// Fills the space left under the header, whose cover photo is width*2/3 high; on a
			// 1080x1920 screen where 160 dip is 480 px this gives 1920 - 720 - 480 = 720 px.
			int height = XApplication.getScreenHeight()-XApplication.getScreenWidth()*2/3-SystemUtils.dipToPixel(BaseHomePageActivity.this, 160);
			mTextViewNoShare.setMinHeight(height);
			mListViewShare.setDivider(null);
			mListViewShare.setOnScrollBottomListener(this);
			mListViewShare.setOnItemClickListener(BaseHomePageActivity.this);
			// isSelf() is read once here, so the likes adapter keeps the owner/visitor mode it was
			// built with.
			mLikeAdapter = new LikeAdapter(BaseHomePageActivity.this.isSelf());
			mListViewShare.setAdapter(mLikeAdapter);
		}
		
		/**
		 * A null showcase is ignored. Charm and score animate from the bars' current progress to
		 * the new values, and the duration scales with how full the bar is: grace 300 of max 1200
		 * gives 300*1200/1200 = 300 ms, and a max of 0 falls back to 100 ms.
		 */
		public void setFengcai(Fengcai fc){
			if(fc != null){
				mViewLevel.clearAnimation();
				mViewLevel.startAnimation(mAnimationLevelView);
				mTextViewLevel.setText(fc.getGrade());
				int charmInterval = fc.getGrace()-mProgressBarCharm.getProgress();
				int topCharm = fc.getMaxgrace();
				mScrollerCharm.startScroll(mProgressBarCharm.getProgress(), 0, charmInterval, 0, topCharm==0?100:(fc.getGrace()*1200/topCharm));
				int scoreInterval = fc.getExp()-mProgressBarScore.getProgress();
				int topScore = fc.getMaxexp();
				mScrollerScore.startScroll(mProgressBarScore.getProgress(), 0, scoreInterval, 0, topScore==0?100:(fc.getExp()*1200/topScore));
				// Schedules run(), which steps both scrollers and reposts itself while either is
				// still moving.
				mProgressBarCharm.post(BaseHomePageActivity.this);
				// Applies the new maximum at once, so the text and the bar scale are right before
				// the first step; run() later reads this maximum back from the bar.
				updateCharmUI(mProgressBarCharm.getProgress(),fc.getMaxgrace());
				updateScoreUI(mProgressBarScore.getProgress(),fc.getMaxexp());
				mTextViewGiftCount.setText("("+fc.getGiftnum()+getString(R.string.ge)+")");
				
				List<Fengcai.Visitor> visitors = fc.getVisitors();
				mPhotoAdapter.replaceAll(fc.getPhotos());
				
				// At most eight visitors are shown; for a longer list a subList view of the first
				// eight is passed.
				if(visitors.size() > 8){
					mVisitorAdapter.replaceAll(visitors.subList(0, 8));
				}else{
					mVisitorAdapter.replaceAll(visitors);
				}
				// Posted so it runs after the current pass, once the refilled grids have been
				// processed, and leaves focus on the window's root view.
				XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
					
					@Override
					public void run() {
						getWindow().getDecorView().requestFocus();
					}
				});
				
				mVideoAdapter.replaceAll(fc.getVideos());
				mGiftAdapter.replaceAll(fc.getGifts());
				
				// Both helpers read mFengcai rather than fc; onGetHomePageFengcaiSuccess stores
				// mFengcai before calling this method, so the counts come from the same object.
				updatePhotoUI();
				updateVideoUI();
				
				// A latitude of 0 is treated as having no location. The map shows only when the
				// owner allows it or the page is one's own, and it is requested only while the
				// image view has no drawable, so a later refresh does not fetch it again. The
				// request uses the view's current size.
				if(fc.getLat() != 0){
					if(!fc.isFshowpoint() && !isSelf()){
						mViewMapLoad.setVisibility(View.GONE);
					}else{
						if(mImageViewMap.getDrawable() == null){
							mViewMapLoad.setVisibility(View.VISIBLE);
							XLocationManager.requestGetImage(fc.getLat(), fc.getLng(), mImageViewMap.getWidth(), mImageViewMap.getHeight(), 12, BaseHomePageActivity.this);
							XLocationManager.requestGetAddress(fc.getLat(), fc.getLng(), BaseHomePageActivity.this);
						}
					}
					
				}else{
					mViewMapLoad.setVisibility(View.GONE);
				}
				
				//group
				if(TextUtils.isEmpty(fc.getGroup())){
					mTextViewGroupName.setText(R.string.no_group);
				}else{
					mTextViewGroupName.setText(fc.getGroup());
				}
				
				//weibo
				mTextViewWeiboName.setText(fc.getFweiboname());
				mTextViewWeiboInfo.setText(fc.getFweibosign());
				
				//职业
				setTextByFlag(mTextViewProfession, R.array.professions, fc.getFprofession());
				//婚姻
				setTextByFlag(mTextViewMarry, R.array.marrys, fc.getFmarriage());
				//爱好
				setTextByFlag(mTextViewHobby, R.array.hobbys, fc.getFhobby());
				//每月零花钱
				setTextByFlag(mTextViewMoney, R.array.money, fc.getFmouthmoney());
				//交友目的
				setTextByFlag(mTextViewPurpose, R.array.purpose, fc.getFpurpose());
				//血型
				setTextByFlag(mTextViewBlood, R.array.blood, fc.getFblood());
				//外貌
				updateOutcardUI(fc.getFheight(),fc.getFweight(),fc.getFbody());
				//出生日期
				updateBirthdayUI(fc.getBirthday());
				
				//个人资料隐私控制
				if(fc.isFshowprivacy()){
					View viewPrivacy = mConvertView.findViewById(R.id.viewPrivacyInfo);
					viewPrivacy.setVisibility(View.VISIBLE);
					viewPrivacy.setOnClickListener(this);
					
					View v = mConvertView.findViewById(R.id.viewHobby);
					v.setBackgroundResource(R.drawable.inputbox_middle);
				}else{
					mConvertView.findViewById(R.id.viewPrivacyInfo).setVisibility(View.GONE);
					
					View v = mConvertView.findViewById(R.id.viewHobby);
					v.setBackgroundResource(R.drawable.inputbox_bottom);
					v.setPadding(0, 0, 0, 0);
				}
			}
		}

		/**
		 * A time of 0 means the birthday was never filled in; any other value is formatted with
		 * DateFormatUtils.dfSlashYMd.
		 */
		protected void updateBirthdayUI(long time){
			if(time == 0){
				mTextViewBirthday.setText(R.string.not_fill);
			}else{
				mTextViewBirthday.setText(DateFormatUtils.format(time, DateFormatUtils.dfSlashYMd));
			}
		}
		
		/**
		 * Joins height, weight and body text, skipping values that are empty or "0". For example,
		 * "170", "60" and a body flag with a label give "170cm  60kg  " followed by that label.
		 * Only when all three are missing is the not-filled text shown.
		 */
		protected void updateOutcardUI(String height,String weight,String body){
			StringBuffer sb = new StringBuffer();
			if(!"0".equals(height) && !TextUtils.isEmpty(height)){
				sb.append(height+"cm");
			}
			if(!"0".equals(weight) && !TextUtils.isEmpty(weight)){
				sb.append("  "+weight+"kg");
			}
			
			String temp;
			if(TextUtils.isEmpty(temp = XHUtils.getPersonalInfoShowText(R.array.bodys, body))){
				if(sb.length()<=0){
					sb.append(getString(R.string.not_fill));
				}
				
			}else{
				sb.append("  "+temp);
			}
			
			mTextViewOutward.setText(sb.toString());
		}
		
		/**
		 * Max is set before progress, so the progress is checked against the new maximum;
		 * setFengcai calls this with the old value and each run() step calls it with the animated
		 * one.
		 */
		protected void updateCharmUI(int charm,int max){
			mTextViewCharm.setText(charm+"/"+max);
			mProgressBarCharm.setMax(max);
			mProgressBarCharm.setProgress(charm);
		}
		
		protected void updateScoreUI(int score,int max){
			mTextViewScore.setText(score+"/"+max);
			mProgressBarScore.setMax(max);
			mProgressBarScore.setProgress(score);
		}
		
		/**
		 * Maps a stored flag to its label from the given array resource. An unknown flag shows the
		 * not-filled text, and a null flag leaves the view's current text untouched.
		 */
		public void setTextByFlag(TextView tv,int array,String flag){
			if(flag != null){
				String text = XHUtils.getPersonalInfoShowText(array, flag);
				if(TextUtils.isEmpty(text)){
					tv.setText(R.string.not_fill);
				}else{
					tv.setText(text);
				}
			}
		}
		
		/**
		 * The count comes from the server's photo total, not the adapter size, so it can exceed
		 * the few photos shown.
		 */
		protected void updatePhotoUI(){
			if(mFengcai != null){
				mTextViewPhotoCount.setText("("+mFengcai.getPicnum()+getString(R.string.zhang)+")");
			}
		}
		
		protected void updateVideoUI(){
			if(mFengcai != null){
				mTextViewVideoCount.setText("("+mFengcai.getVideonum()+getString(R.string.ge)+")");
			}
			// The video strip has no empty view of its own, so its empty label is switched here
			// from the adapter count.
			if(mVideoAdapter.getCount() == 0){
				mTextViewEmptyVideo.setVisibility(View.VISIBLE);
			}else{
				mTextViewEmptyVideo.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Each section contributes exactly one row to the SectionAdapter.
		 */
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
		
		/**
		 * Index 0 shows the showcase and 1 the likes list; any other index hides both. The first
		 * time the likes list is shown empty, a first page is requested with no paging marker,
		 * which onEventRunEnd treats as a replace.
		 */
		public void changeTab(int tabIndex){
			if(tabIndex == 0){
				mViewMyFengcai.setVisibility(View.VISIBLE);
				mViewMyShare.setVisibility(View.GONE);
			}else if(tabIndex == 1){
				mViewMyFengcai.setVisibility(View.GONE);
				mViewMyShare.setVisibility(View.VISIBLE);
				if(mLikeAdapter.getCount() == 0){
					pushEventNoProgress(XHEventCode.HTTP_GetLike,getHttpReqeustId());
				}
			}else{
				mViewMyFengcai.setVisibility(View.GONE);
				mViewMyShare.setVisibility(View.GONE);
			}
		}

		/**
		 * Each branch opens a related screen for the page's user; the ids and flags in the bundles
		 * are the keys those screens read.
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.viewVisitor){
				Bundle b = new Bundle();
				b.putString("id", getUserId_2());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,MyVisitorActivity.class,b);
			}else if(id == R.id.viewPhotos){
				onLookMorePhotos();
			}else if(id == R.id.viewGifts){
				XHUtils.launchIDActivity(getUserId_2(), ReceiveGiftActivity.class);
			}else if(id == R.id.viewVideos){
				Bundle b = new Bundle();
				b.putString("id", getUserId_2());
				// The video flag is added only once the showcase has loaded.
				if(mFengcai != null){
					b.putBoolean("isvideo", mFengcai.canLookMoreVideo());
				}
				launchActivity(VideoManageActivity.class,b);
			}else if(id == R.id.tvTour || id == R.id.tvGroupName){
				// The group list opens only when the loaded showcase has a group id.
				if(mFengcai != null && !TextUtils.isEmpty(mFengcai.getGroupId())){
					Bundle b = new Bundle();
					b.putString("did", getUserId_2());
					b.putBoolean("user_group", true);
					launchActivity(GroupPurchaseListActivity.class,b);
				}
			}else if(id == R.id.viewPrivacyInfo){
				Bundle b = new Bundle();
				// Passes the whole loaded showcase, which is null if no data has arrived yet.
				b.putSerializable("fc", mFengcai);
				launchActivity(EditPrivacyInfoActivity.class, b);
			}else if(id == R.id.viewWeibo){
				if(mFengcai != null){
					// With no weibo link only the owner can act, by starting authorization; with a
					// link the page opens in a web view titled for oneself or for the other user
					// by name.
					if(TextUtils.isEmpty(mFengcai.getFweibourl())){
						if(isSelf()){
							ShareUtils.Sina.authorize();
						}
					}else{
						WebViewActivity.launch(BaseHomePageActivity.this, mFengcai.getFweibourl(),
								isSelf()?getString(R.string.my_weibo_homepage):getString(R.string.other_weibo_homepage, mFengcai.getName()), false,true);
					}
				}
			}else if(id == R.id.viewLevelClick){
				Bundle b = new Bundle();
				b.putBoolean("level", true);
				launchActivity(ScoreRuleActivity.class,b);
			}
		}

		/**
		 * Item taps on the video strip: a real video opens through onLookVideos and the add-video
		 * entry opens the upload screen.
		 */
		@Override
		public boolean onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if(item != null){
				if(item instanceof Fengcai.Video){
					Fengcai.Video v = (Fengcai.Video)item;
					onLookVideos(v);
				}else if(item instanceof Fengcai.AddVideo){
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,UploadVideoActivity.class);
				}
			}
			return false;
		}

		/**
		 * Requests the next page from the marker of the last loaded page, so it relies on
		 * onEventRunEnd having stored mLikeHttpPageParam.
		 */
		@Override
		public void onBottomLoad(ScrollBottomLoadListView listView) {
			pushEventNoProgress(XHEventCode.HTTP_GetLike,getHttpReqeustId(),mLikeHttpPageParam.getLast());
		}
		
	}
	
	/**
	 * Header row. Some of its views come from the list's info header or from the activity layout
	 * rather than from its own row, and it owns voice-clip playback together with the audio focus
	 * it needs.
	 */
	protected class BaseInfoAdapter extends BaseAdapter implements View.OnClickListener, MediaPlayer.OnCompletionListener,
						MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, AudioManager.OnAudioFocusChangeListener{

		protected View mConvertView;
		
		protected ImageView mImageViewAvatar;
		protected ImageView mImageViewPhoto;
		protected ImageView mImageViewAttention;
		protected TextView mTextViewFansCount;
		protected TextView mTextViewNewFans;
		protected ImageView mImageViewGrade;
		protected TextView mTextViewGradeName;
		protected ImageView mImageViewVoice;
		
		protected TextView mTextViewFengcai;
		protected TextView mTextViewShare;
		protected TextView mTextViewInfo;
		
		protected View mViewBaseInfo;
		protected View mViewDistance;
		protected ImageView mImageViewSex;
		protected TextView mTextViewAge;
		protected TextView mTextViewDistance;
		protected TextView mTextViewOnline;
		protected TextView mTextViewVisit;
		
		/**
		 * Starts at -1 so the first changeTab(0) from onCreate is not skipped by the equality
		 * check.
		 */
		protected int mCurrentTab = -1;
		
		protected BaseActivity.TabIndicatorMoveRunnable mTabIndicator;
		
		protected MediaPlayer mMediaPlayer;
		
		private String mVoiceUrl;
		
		/**
		 * True from a successful start until completion, error, pause or a user stop;
		 * onPlayStateChanged reads it to choose between starting the animation and cleaning up.
		 */
		protected boolean mIsPlayingVoice;
		
		public BaseInfoAdapter(){
			mConvertView = LayoutInflater.from(BaseHomePageActivity.this).inflate(R.layout.adapter_homepage_baseinfo, null);
			
			// The cast requires the activity's list to be an XHPullToRefreshListView, whose info
			// header holds the photo, heart, fans and voice views.
			XHPullToRefreshListView listView = (XHPullToRefreshListView) mListView;
			View viewInfo = listView.getViewInfo();
			
			mImageViewAvatar = (ImageView)findViewById(R.id.ivAvatar);
			mImageViewPhoto = (ImageView)viewInfo.findViewById(R.id.ivPhoto);
			mImageViewAttention = (ImageView)viewInfo.findViewById(R.id.ivHeart);
			mTextViewFansCount = (TextView)viewInfo.findViewById(R.id.tvFans);
			mTextViewNewFans = (TextView)viewInfo.findViewById(R.id.tvNumber);
			mImageViewGrade = (ImageView)findViewById(R.id.ivGrade);
			mTextViewGradeName = (TextView)findViewById(R.id.tvGradeName);
			mImageViewVoice = (ImageView)viewInfo.findViewById(R.id.ivVoice);
			
			mTextViewFengcai = (TextView)mConvertView.findViewById(R.id.tvMyFengcai);
			mTextViewShare = (TextView)mConvertView.findViewById(R.id.tvMyShare);
			mTextViewInfo = (TextView)mConvertView.findViewById(R.id.tvMyInfo);
			
			mTextViewFengcai.setOnClickListener(this);
			mTextViewShare.setOnClickListener(this);
			mTextViewInfo.setOnClickListener(this);
			mImageViewVoice.setOnClickListener(this);
			
			mTextViewFansCount.setOnClickListener(this);
			
			mImageViewVoice.setVisibility(View.GONE);

			//Info
			mViewBaseInfo = findViewById(R.id.viewBaseInfo);
			mViewDistance = findViewById(R.id.viewDistance);
			mImageViewSex = (ImageView)findViewById(R.id.ivSex);
			mTextViewAge = (TextView)findViewById(R.id.tvAge);
			mTextViewDistance = (TextView)findViewById(R.id.tvDistance);
			mTextViewOnline = (TextView)findViewById(R.id.tvTime);
			mTextViewVisit = (TextView)findViewById(R.id.tvVisit);
			
			// The tab strip inside the row is kept at activity level so onScroll can measure it.
			mTabViewInList = mConvertView.findViewById(R.id.viewTabInList);
			
			//init
			if(IMKernel.isLocalUser(getUserId_2())){
				mImageViewAttention.setImageResource(R.drawable.home_fans_all_heart);
			}
			
			mImageViewPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ViewGroup.LayoutParams lp = mImageViewPhoto.getLayoutParams();
			// The cover is two thirds of the screen width high, for example 720 px on a 1080 px
			// wide screen.
			lp.height = XApplication.getScreenWidth()*2/3;
			mImageViewPhoto.setLayoutParams(lp);
			
			setAvatar(mImageViewAvatar, getUserId_2());
			View v = mConvertView.findViewById(R.id.ivIndicator);
			mTabIndicator = new BaseActivity.TabIndicatorMoveRunnable(v, SystemUtils.dipToPixel(BaseHomePageActivity.this, 13), calculateTabViewWidth());
		}
		
		/**
		 * Reads mContentAdapter.mVisitor, so the content adapter must already exist; onCreate
		 * builds it before any data arrives.
		 */
		public void setFengcai(Fengcai bi){
			if(bi != null){
				setFansCount(bi.getFollownum());
				
				setVoiceUrl(bi.getSound());
				
				mImageViewSex.setImageResource(Sex.MALE.equals(bi.getSex())?R.drawable.home_top_info_m:R.drawable.home_top_info_f);
				mTextViewAge.setText(bi.getAge()+getString(R.string.sui));
				mTextViewVisit.setText(bi.getViewnum());
				
				mContentAdapter.mVisitor.setText((isSelf()?getString(R.string.homepage_visitor):getString(R.string.homepage_ta_visitor))+"("+bi.getViewnum()+getString(R.string.people)+")");
				
				mTextViewGradeName.setText(bi.getLevel());
				XApplication.setBitmapEx(mImageViewGrade, bi.getLevelPic(), 0);
				// false: redraw the heart without changing the fans count.
				updateAttentionUI(false);
			}
		}
		
		/**
		 * Works on the shared mFengcai so the count survives later redraws; any exception, such as
		 * mFengcai still being null, is caught and the call does nothing.
		 */
		protected void addFansCount(){
			try{
				Fengcai b = mFengcai;
				b.setFollownum(b.getFollownum()+1);
				setFansCount(b.getFollownum());
			}catch (Exception e) {
			}
		}
		
		protected void reduceFansCount(){
			try{
				Fengcai b = mFengcai;
				// Decrements only above zero, so the shown count never drops below 0.
				if(b.getFollownum()>0){
					b.setFollownum(b.getFollownum()-1);
					setFansCount(b.getFollownum());
				}
			}catch (Exception e) {
			}
		}
		
		protected void setFansCount(int count){
			mTextViewFansCount.setText(getString(R.string.fans)+"\n"+count);
		}
		
		protected void setVoiceUrl(String url){
			mVoiceUrl = url;
			if(TextUtils.isEmpty(mVoiceUrl)){
				mImageViewVoice.setVisibility(View.GONE);
			}else{
				mImageViewVoice.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Used only on other users' pages. Both flags true gives the full heart; isMyfans alone
		 * gives the right heart; isYourfans alone gives the left heart and, when asked, adds one
		 * fan; neither gives the dark heart and, when asked, removes one. The pulse animation
		 * plays in every case.
		 */
		protected void updateAttentionUI(boolean bChangeFansCount){
			if(!IMKernel.isLocalUser(getUserId_2())){
				if(mFengcai.isMyfans()){
					if(mFengcai.isYourfans()){
						mImageViewAttention.setImageResource(R.drawable.home_fans_all_heart);
					}else{
						mImageViewAttention.setImageResource(R.drawable.home_fans_right_heart);
					}
				}else{
					if(mFengcai.isYourfans()){
						mImageViewAttention.setImageResource(R.drawable.home_fans_left_heart);
						if(bChangeFansCount){
							mBaseInfoAdapter.addFansCount();
						}
					}else{
						mImageViewAttention.setImageResource(R.drawable.home_fans_dark_heart);
						if(bChangeFansCount){
							mBaseInfoAdapter.reduceFansCount();
						}
					}
				}
			}
			
			mImageViewAttention.clearAnimation();
			mImageViewAttention.startAnimation(mAnimationAttentionImage);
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

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.tvMyFengcai){
				changeTab(0);
			}else if(id == R.id.tvMyShare){
				changeTab(1);
			}else if(id == R.id.tvMyInfo){
				changeTab(2);
			}else if(id == R.id.tvFans){
				XHUtils.launchIDActivity(getUserId_2(), UserFansListActivity.class);
			}else if(id == R.id.ivVoice){
				onVoiceBtnClicked();
			}
		}
		
		/**
		 * Plays the clip from its cache file when present, holding transient audio focus on the
		 * music stream and preparing synchronously. When the file is missing and bDownload is
		 * true, a download is queued; on success onEventRunEnd calls back with false, so a file
		 * that is still missing does not start another download.
		 */
		protected void playVoice(boolean bDownload){
			if(!TextUtils.isEmpty(mVoiceUrl)){
				String path = FilePaths.getUrlFileCachePath(mVoiceUrl);
				if(new File(path).exists()){
					mMediaPlayer = new MediaPlayer();
					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					mMediaPlayer.setLooping(false);
					mMediaPlayer.setOnCompletionListener(this);
					mMediaPlayer.setOnErrorListener(this);
					mMediaPlayer.setOnInfoListener(this);
					try {
						mMediaPlayer.setDataSource(path);
						mMediaPlayer.prepare();
						mMediaPlayer.start();
						mIsPlayingVoice = true;
						onPlayStateChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					if(bDownload){
						pushEvent(XHEventCode.Http_Download, mVoiceUrl,FilePaths.getUrlFileCachePath(mVoiceUrl));
					}
				}
			}
		}
		/**
		 * Selecting the current tab again does nothing; otherwise the header indicator moves and
		 * onTabChanged moves the floating strip's indicator and switches the content row.
		 */
		public void changeTab(int tabIndex){
			if(mCurrentTab != tabIndex){
				mCurrentTab = tabIndex;
				mTabIndicator.onTabChanged(tabIndex);
				onTabChanged(tabIndex);
			}
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return false;
		}

		/**
		 * Clears the playing state so the icon resets and the player is released.
		 */
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mIsPlayingVoice = false;
			onPlayStateChanged();
			return false;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mIsPlayingVoice = false;
			onPlayStateChanged();
		}

		/**
		 * The playing branch needs the animation-list drawable, which the cast expects to be an
		 * AnimationDrawable. The stopped branch gives up audio focus, restores the static icon,
		 * and releases and clears the player so the next play builds a new one.
		 */
		protected void onPlayStateChanged(){
			if(mIsPlayingVoice){
				mImageViewVoice.setImageResource(R.drawable.animlist_homepage_play_voice);
				AnimationDrawable d = (AnimationDrawable)mImageViewVoice.getDrawable();
				d.start();
			}else{
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				am.abandonAudioFocus(this);
				mImageViewVoice.setImageResource(R.drawable.home_btn_yuyin1);
				if(mMediaPlayer != null){
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}
		}
		
		@Override
		public void onAudioFocusChange(int focusChange) {
			
		}
	}
	
	/**
	 * Built in onCreate in this order; each holds the row views the activity reaches into
	 * directly.
	 */
	protected ContentAdapter mContentAdapter;
	protected BaseInfoAdapter mBaseInfoAdapter;
	protected SectionAdapter mSectionAdapter;
	
	protected FrameLayout mEffectContainer;
	
	/**
	 * The latest showcase data, shared by both adapters and the click handlers, and null until the
	 * first successful load.
	 */
	protected Fengcai mFengcai;
	/**
	 * Paging data from the latest like page; its last marker drives the next bottom load.
	 */
	protected HttpPageParam mLikeHttpPageParam;
	
	/**
	 * Reused by onScroll on every scroll callback instead of allocating a new Rect.
	 */
	protected Rect mRect = new Rect();
	
	protected Animation mAnimationLevelView;
	protected Animation mAnimationAttentionImage;
	
	protected Scroller mScrollerCharm;
	protected Scroller mScrollerScore;
	
	/**
	 * Floating tab strip outside the list, shown only while the in-list strip has scrolled near
	 * the top.
	 */
	protected View mTabView;
	protected View mTabViewInList;
	protected BaseActivity.TabIndicatorMoveRunnable mTabViewIndicator;
	
	protected TextView mTextViewTabFengcai;
	protected TextView mTextViewTabShare;
	protected TextView mTextViewTabInfo;
	
	protected TextView mTextViewSubTitle;
	
	/**
	 * The order matters. Animations and scrollers must exist before any data arrives.
	 * BaseInfoAdapter sets mTabViewInList and ContentAdapter must exist before changeTab(0),
	 * because that call reaches mContentAdapter through onTabChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A CycleInterpolator of 0.53 makes the scale rise and fall: it peaks at 1.3 at about
		// 0.25/0.53 ≈ 47% of the 500 ms, about 235 ms, then dips slightly below 1 before the
		// animation ends.
		ScaleAnimation anim = new ScaleAnimation(1, 1.3F, 1, 1.3F,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setInterpolator(new CycleInterpolator(0.53f));
		mAnimationAttentionImage= anim;
		
		// Level pulse: peaks at 0.25/0.6 ≈ 42% of 500 ms, about 208 ms, at 1.2 wide and 1.1 high.
		mAnimationLevelView = new ScaleAnimation(1, 1.2F, 1, 1.1F,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimationLevelView.setDuration(500);
		mAnimationLevelView.setInterpolator(new CycleInterpolator(0.6F));
		
		// Each scroller's x carries a bar's progress value and y stays 0; the decelerate
		// interpolator slows the fill near its target.
		mScrollerCharm = new Scroller(this,new DecelerateInterpolator());
		mScrollerScore = new Scroller(this,new DecelerateInterpolator());
		
		mTabView = findViewById(R.id.viewTab);
		mTabView.setVisibility(View.GONE);
		mTabViewIndicator = new BaseActivity.TabIndicatorMoveRunnable(mTabView.findViewById(R.id.ivIndicator), SystemUtils.dipToPixel(BaseHomePageActivity.this, 13), calculateTabViewWidth());
		
		mTextViewTabFengcai = (TextView)mTabView.findViewById(R.id.tvMyFengcai);
		mTextViewTabShare = (TextView)mTabView.findViewById(R.id.tvMyShare);
		mTextViewTabInfo = (TextView)mTabView.findViewById(R.id.tvMyInfo);
		
		mTextViewTabFengcai.setOnClickListener(this);
		mTextViewTabShare.setOnClickListener(this);
		mTextViewTabInfo.setOnClickListener(this);
		
		mSectionAdapter = new SectionAdapter();
		mBaseInfoAdapter = new BaseInfoAdapter();
		mContentAdapter = new ContentAdapter();
		
		// Header first, then content: the list shows the sections in the order they are added.
		mSectionAdapter.addSection(mBaseInfoAdapter);
		mSectionAdapter.addSection(mContentAdapter);
		mListView.setAdapter(mSectionAdapter);
		
		mBaseInfoAdapter.changeTab(0);
		
		setName(mTextViewTitle, getUserId_2(), null);
		
		addAndManageEventListener(XHEventCode.HTTP_GetHomePageBaseInfo);
		addAndManageEventListener(XHEventCode.HTTP_GetHomePageFengcai);
		
		// The title is pushed up and the subtitle, laid over the same title bar, is pushed down,
		// so the two text lines sit one above the other.
		mTextViewTitle.setPadding(mTextViewTitle.getPaddingLeft(), mTextViewTitle.getPaddingTop(), mTextViewTitle.getPaddingRight(), SystemUtils.dipToPixel(BaseHomePageActivity.this, 15));
		
		mTextViewSubTitle = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_subtitle, null);
		mRelativeLayoutTitle.addView(mTextViewSubTitle, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mTextViewSubTitle.setPadding(mTextViewSubTitle.getPaddingLeft(), SystemUtils.dipToPixel(BaseHomePageActivity.this, 24), mTextViewSubTitle.getPaddingRight(), mTextViewSubTitle.getPaddingBottom());
		
		// A full-screen layer added over the content view and kept in mEffectContainer.
		mEffectContainer = new FrameLayout(this);
		addContentView(mEffectContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending run() step so the bar animation stops with the activity.
		mContentAdapter.mProgressBarCharm.removeCallbacks(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the voice clip when leaving the screen; the playing flag is cleared even if stop
		// or release throws, so the icon and audio focus are reset.
		if(mBaseInfoAdapter.mIsPlayingVoice){
			try{
				mBaseInfoAdapter.mMediaPlayer.stop();
				mBaseInfoAdapter.mMediaPlayer.release();
				mBaseInfoAdapter.mMediaPlayer = null;
			}catch (Exception e) {
				e.printStackTrace();
			}
			mBaseInfoAdapter.mIsPlayingVoice = false;
			mBaseInfoAdapter.onPlayStateChanged();
		}
	}
	
	protected int getTabCount(){
		return 3;
	}
	
	/**
	 * Screen width minus 10 dip, split evenly; a 1080 px screen where 10 dip is 30 px gives 1050/3
	 * = 350 px per tab.
	 */
	protected int calculateTabViewWidth(){
		return (XApplication.getScreenWidth()-SystemUtils.dipToPixel(BaseHomePageActivity.this, 10))/getTabCount();
	}
	
	protected boolean isSelf(){
		return IMKernel.isLocalUser(getUserId_2());
	}
	
	/**
	 * Returns whatever the subtitle shows, including a default a subclass set in onSetDefaultSign.
	 */
	protected String getSign(){
		return mTextViewSubTitle.getText().toString();
	}
	
	protected void onTabChanged(int tabIndex){
		mContentAdapter.changeTab(tabIndex);
		mTabViewIndicator.onTabChanged(tabIndex);
	}
	
	/**
	 * A scroller that has finished returns false from computeScrollOffset, so the loop reposts
	 * only while at least one bar is still moving and stops by itself.
	 */
	@Override
	public void run() {
		boolean bNeedUpdate = false;
		if(mScrollerCharm.computeScrollOffset()){
			mContentAdapter.updateCharmUI(mScrollerCharm.getCurrX(), mContentAdapter.mProgressBarCharm.getMax());
			bNeedUpdate = true;
		}
		if(mScrollerScore.computeScrollOffset()){
			mContentAdapter.updateScoreUI(mScrollerScore.getCurrX(), mContentAdapter.mProgressBarScore.getMax());
			bNeedUpdate = true;
		}
		if(bNeedUpdate){
			mContentAdapter.mProgressBarCharm.post(this);
		}
		
	}
	
	/**
	 * For showcase and like results, parameter 0 is the requested user id. An empty id means the
	 * local user, matching getHttpReqeustId, which sends null for one's own page. Results for any
	 * other user are dropped.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		final int code = event.getEventCode();
		if(code == XHEventCode.HTTP_GetHomePageFengcai){
			if(event.isSuccess()){
				String user = (String) event.getParamAtIndex(0);
				if(TextUtils.isEmpty(user)){
					user = IMKernel.getLocalUser();
				}
				if(user.equals(getUserId_2())){
					Fengcai fc = (Fengcai) event.getReturnParamAtIndex(0);
					onGetHomePageFengcaiSuccess(fc);
				}
			}
		}else if(code == XHEventCode.HTTP_GetLike){
			// Ends the loading state first, whether the page loaded or failed.
			mContentAdapter.mListViewShare.endLoad();
			if(event.isSuccess()){
				String user = (String) event.getParamAtIndex(0);
				String last = (String) event.getParamAtIndex(1);
				if(TextUtils.isEmpty(user)){
					user = IMKernel.getLocalUser();
				}
				if(user.equals(getUserId_2())){
					HttpPageParam httpPageParam = event.findReturnParam(HttpPageParam.class);
					mLikeHttpPageParam = httpPageParam;
					List<Like> likes = (List) event.getReturnParamAtIndex(0);
					LikeAdapter adapter = mContentAdapter.mLikeAdapter;
					// No paging marker means a first page or a refresh, which replaces the list; a
					// marker appends the next page.
					if(TextUtils.isEmpty(last)){
						adapter.replaceAll(likes);
					}else{
						adapter.addAll(likes);
					}
					mContentAdapter.mListViewShare.hasMoreLoad(httpPageParam.hasMore());
					checkNoShareUI();
				}
			}else{
				mContentAdapter.mListViewShare.setLoadFail();
			}
		}else if(code == XHEventCode.Http_Download){
			// Any successful download retries playback without downloading again.
			if(event.isSuccess()){
				mBaseInfoAdapter.playVoice(false);
			}
		}else if(code == XHEventCode.HTTP_GetHomePageBaseInfo){
			// A reloaded name (after a change of name) shows in the title.
			if(event.isSuccess()){
				HomePageBaseInfo bi = (HomePageBaseInfo) event.getReturnParamAtIndex(0);
				// Title updates only when the info belongs to this page's user.
				if(getUserId_2().equals(bi.getId())){
					mTextViewTitle.setText(bi.getName());
				}
			}
		}
	}
	
	/**
	 * The placeholder shows only when the list is empty and the server reports no more pages, and
	 * then the list's bottom loader is hidden.
	 */
	protected void checkNoShareUI(){
		if(mContentAdapter.mLikeAdapter.getCount() == 0 && !mContentAdapter.mListViewShare.hasMore()){
			mContentAdapter.mTextViewNoShare.setVisibility(View.VISIBLE);
			mContentAdapter.mListViewShare.hideBottomView();
		}else{
			mContentAdapter.mTextViewNoShare.setVisibility(View.GONE);
			mContentAdapter.mListViewShare.showBottomView();
		}
	}
	
	/**
	 * mFengcai is stored first because both adapters' update methods read it. An empty sign is
	 * left to the subclass hook.
	 */
	protected void onGetHomePageFengcaiSuccess(Fengcai fc){
		mFengcai = fc;
		mContentAdapter.setFengcai(fc);
		mBaseInfoAdapter.setFengcai(fc);
		
		mTextViewTitle.setText(fc.getName());
		if(TextUtils.isEmpty(fc.getSign())){
			onSetDefaultSign();
		}else{
			mTextViewSubTitle.setText(fc.getSign());
		}
	}
	
	/**
	 * Hook for a fallback subtitle when the profile has no sign; does nothing by default.
	 */
	protected void onSetDefaultSign(){}
	
	protected void onShareItemClicked(Share s){}
	
	@Override
	public void onGetImageFinished(Bitmap bmp, boolean bSuccess) {
		// The loading view is hidden whether or not the map image arrived.
		mContentAdapter.mViewMapLoad.setVisibility(View.GONE);
		if(bSuccess){
			mContentAdapter.mImageViewMap.setImageBitmap(bmp);
		}
	}
	
	@Override
	public void onGetAddressFinished(Address address, boolean bSuccess) {
		if(bSuccess){
			mContentAdapter.mViewLocation.setVisibility(View.VISIBLE);
			// The label reads "my location" on one's own page and "last location" on others.
			if(IMKernel.isLocalUser(getUserId_2())){
				mContentAdapter.mTextViewLocationFlag.setText(R.string.my_location);
			}else{
				mContentAdapter.mTextViewLocationFlag.setText(R.string.homepage_last_location);
			}
			mContentAdapter.mTextViewLocation.setText(XHUtils.getAddressDesc(address));
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A touch scroll pulses the follow heart.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			mBaseInfoAdapter.mImageViewAttention.clearAnimation();
			mBaseInfoAdapter.mImageViewAttention.startAnimation(mAnimationAttentionImage);
		}
		
		// The likes list sits inside the outer list's row, so outer scroll states are forwarded to
		// it while the likes tab is shown.
		if(mBaseInfoAdapter.mCurrentTab == 1){
			mContentAdapter.mListViewShare.onScrollStateChanged(view, scrollState);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The floating strip shows when the in-list strip's visible rectangle starts in the upper
		// half of the screen and is either less than 35 dip tall or at the very top. For example,
		// on a 1920 px screen where 35 dip is 105 px, a rectangle at top 200 with 60 px visible
		// switches to the floating strip and hides the header info.
		mTabViewInList.getGlobalVisibleRect(mRect);
		int value = SystemUtils.dipToPixel(this, 35);
		if(mRect.top < XApplication.getScreenHeight()/2 
				&& (mRect.height() < value || mRect.top == 0)){
			mTabView.setVisibility(View.VISIBLE);
			mTabViewInList.setVisibility(View.INVISIBLE);
			mBaseInfoAdapter.mViewBaseInfo.setVisibility(View.INVISIBLE);
		}else{
			mTabView.setVisibility(View.GONE);
			mTabViewInList.setVisibility(View.VISIBLE);
			mBaseInfoAdapter.mViewBaseInfo.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Routed through the header adapter so both tab strips and the content row stay in step.
		if(v == mTextViewTabFengcai){
			mBaseInfoAdapter.changeTab(0);
		}else if(v == mTextViewTabShare){
			mBaseInfoAdapter.changeTab(1);
		}else if(v == mTextViewTabInfo){
			mBaseInfoAdapter.changeTab(2);
		}
	}
	
	protected int getCurrentTab(){
		return mBaseInfoAdapter.mCurrentTab;
	}
	
	/**
	 * The user id the page is built for; every request, comparison and launch here uses it.
	 */
	protected abstract String getUserId_2();
	
	@Override
	public void onStartRun(final PulldownableListView view) {
		String user = getUserId_2();
		// Pull-to-refresh reloads the showcase on tab 0 and the first like page on tab 1; tab 2
		// sends no request. One's own page sends a null user.
		if(mBaseInfoAdapter.mCurrentTab == 0){
			pushEventRefresh(XHEventCode.HTTP_GetHomePageFengcai,IMKernel.isLocalUser(user)?null:user);
		}else if(mBaseInfoAdapter.mCurrentTab == 1){
			pushEventRefresh(XHEventCode.HTTP_GetLike,getHttpReqeustId());
		}
	}
	
	/**
	 * Null for the local user, otherwise that user's id; onEventRunEnd maps an empty id back to
	 * the local user.
	 */
	protected String getHttpReqeustId(){
		String user = getUserId_2();
		return IMKernel.isLocalUser(user)?null:user;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Object item = parent.getItemAtPosition(position);
		if(item != null){
			if(item instanceof Fengcai.Visitor){
				Fengcai.Visitor v = (Fengcai.Visitor)item;
				Bundle b = new Bundle();
				b.putString("id", v.getId());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,OtherHomePageActivity.class,b);
			}else if(item instanceof Fengcai.Video){
				Fengcai.Video v = (Fengcai.Video)item;
				Bundle b = new Bundle();
				b.putString("id", getUserId_2());
				b.putString("videoid", v.getId());
				launchActivity(VideoManageActivity.class, b);
			}else if(item instanceof Fengcai.Photo){
				Fengcai.Photo p = (Fengcai.Photo)item;
				// The fourth photo cell opens the full photo list instead of the album; the other
				// cells open the album at that photo, with the forbit flag from mFengcai.
				if(position == 3){
					onLookMorePhotos();
				}else{
					Bundle b = new Bundle();
					b.putString("uid", getUserId_2());
					b.putString("pid", p.getId());
					b.putInt("type", 1);
					b.putBoolean("forbit", mFengcai.canLookMorePhoto());
					launchActivity(HotAlbumActivity.class, b);
				}
			}else if(item instanceof Like){
				Like l = (Like)item;
				XHUtils.launchMerchantHomePage(l.getSid());
			}else if(item instanceof Consume){
				Consume c = (Consume)item;
				XHUtils.launchMerchantHomePage(c.getSid());
			}
		}
	}
	
	/**
	 * Shared by the photo bar tap and the fourth photo cell.
	 */
	protected void onLookMorePhotos(){
		Bundle b = new Bundle();
		b.putString("id", getUserId_2());
		launchActivity(PhotoListActivity.class, b);
	}
	
	protected void onLookVideos(Fengcai.Video v){
		Bundle b = new Bundle();
		b.putString("videoId", v.getId());
		b.putString("id", getUserId_2());
		launchActivity(VideoManageActivity.class, b);
	}
	
	protected void onVoiceBtnClicked(){
		// Acts as a toggle: stopping resets the flag and lets onPlayStateChanged release the
		// player and the audio focus; otherwise playback starts, downloading the clip first if
		// needed.
		if(mBaseInfoAdapter.mIsPlayingVoice){
			mBaseInfoAdapter.mImageViewVoice.setImageResource(R.drawable.home_btn_yuyin1);
			mBaseInfoAdapter.mIsPlayingVoice = false;
			mBaseInfoAdapter.onPlayStateChanged();
		}else{
			mBaseInfoAdapter.playVoice(true);
		}
	}
}
