/*
 * Shows another user's home page, picked by the "id" intent extra, on top of the shared home page
 * base. It relabels the base views for a visitor, adds a third tab that lists that user's consume
 * records, and offers chat, gift, follow and blacklist actions. Requests go out as events through
 * pushEvent or pushEventNoProgress. Their results come back in onEventRunEnd, which branches on
 * the event code. Most actions do nothing until mFengcai, the loaded profile, is non-null, and the
 * consume list pages forward using the page param kept from its previous result.
 */
package com.garbenor.xiangyu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.ConsumeAdapter;
import com.garbenor.xiangyu.model.Consume;
import com.garbenor.xiangyu.model.Fengcai;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.Share;

import java.util.List;

public class OtherHomePageActivity extends BaseHomePageActivity implements DialogInterface.OnClickListener, ScrollBottomLoadListView.OnScrollBottomListener{
	
	/**
	 * Item ids for the context menu opened from tvMore; onContextItemSelected branches on these
	 * values.
	 */
	private final static int MENUID_ADDBLACKLIST = 1;
	private final static int MENUID_REMARK_NICK = 2;
	private final static int MENUID_CANCEL = 3;
	
	private View mViewBanned;
	
	/**
	 * Id of the user whose page is shown; getUserId_2 returns it, so every request keyed by
	 * getUserId_2 targets this user.
	 */
	private String mId;
	
	/**
	 * Consume tab content, built the first time a tab index above 1 is opened and null until then;
	 * onTabChanged relies on that null to know whether to build it or just show it.
	 */
	private View mViewConsume;
	private ScrollBottomLoadListView mConsumeListView;
	private ConsumeAdapter mConsumeAdapter;
	private TextView mTextViewNoConsume;
	/**
	 * Paging state from the latest successful HTTP_GetConsume result; onBottomLoad takes getLast()
	 * from it as the cursor for the next page.
	 */
	private HttpPageParam mConsumeHttpPageParam;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the id is already set if base setup calls the overridden
		// getUserId_2.
		mId = getIntent().getStringExtra("id");
        super.onCreate(savedInstanceState);
        
        // Without an id there is no user to show, so the activity closes and none of the view
        // setup below runs.
        if(TextUtils.isEmpty(mId)){
        	finish();
        }else{
	        // tvMore is both registered for a context menu and given a click listener; onClick
	        // opens the menu only once the profile has loaded.
	        registerForContextMenu(findViewById(R.id.tvMore));
	        
	        mViewBanned = findViewById(R.id.ivBanned);
	        
	        findViewById(R.id.tvChat).setOnClickListener(this);
	        findViewById(R.id.tvGift).setOnClickListener(this);
	        findViewById(R.id.tvMore).setOnClickListener(this);
	        
	        // The base views are worded for the owner's own page, so the new-fans marker is hidden
	        // and labels and empty texts are switched to third-person strings.
	        mBaseInfoAdapter.mTextViewNewFans.setVisibility(View.GONE);
	        
	        mBaseInfoAdapter.mImageViewAttention.setOnClickListener(this);
	        mBaseInfoAdapter.mTextViewFengcai.setText(R.string.homepage_tafengcai);
	        mBaseInfoAdapter.mTextViewShare.setText(R.string.homepage_tashare);
	        mBaseInfoAdapter.mTextViewInfo.setText(R.string.homepage_tainfo);
	        
	        mTextViewTabFengcai.setText(R.string.homepage_tafengcai);
	        mTextViewTabShare.setText(R.string.homepage_tashare);
	        mTextViewTabInfo.setText(R.string.homepage_tainfo);
	        
	        mContentAdapter.mConvertView.findViewById(R.id.ivWeiboArrow).setVisibility(View.GONE);
	        mContentAdapter.mTextViewEmptyVideo.setText(R.string.homepage_other_empty_video);
	        mContentAdapter.mTextViewEmptyPhoto.setText(R.string.homepage_other_empty_photo);
	        mContentAdapter.mTextViewEmptyGift.setText(R.string.homepage_other_empty_gift);
	        mContentAdapter.mTextViewNoShare.setText(R.string.no_share_other);
	        
	        ((TextView)mContentAdapter.mConvertView.findViewById(R.id.tvGift)).setText(R.string.ta_gift);
	        ((TextView)mContentAdapter.mConvertView.findViewById(R.id.tvTour)).setText(R.string.ta_group);
	        
	        // Reports the visit to the IM layer, then subscribes to follow notices and gift
	        // purchase results so onEventRunEnd receives them.
	        mEventManager.pushEvent(XHEventCode.IM_NotifyVisitHomePage, getUserId_2());
	        addAndManageEventListener(XHEventCode.IM_NotifyAttentioned);
	        addAndManageEventListener(XHEventCode.HTTP_BuyGift);
        }
	}
	
	/**
	 * Tabs 0 and 1 are handled by the base class and only need the consume view hidden; any other
	 * index shows the consume list, inflating it once and later just making it visible again.
	 */
	@Override
	protected void onTabChanged(int index) {
		super.onTabChanged(index);
		switch(index){
		case 0:
		case 1:
			if(mViewConsume != null){
				mViewConsume.setVisibility(View.GONE);
			}
			break;
		default:
			if(mViewConsume == null){
				mViewConsume = LayoutInflater.from(this).inflate(R.layout.view_consume, null);
				mConsumeListView = (ScrollBottomLoadListView)mViewConsume.findViewById(R.id.lvConsume);
				mTextViewNoConsume = (TextView)mViewConsume.findViewById(R.id.tvNoConsume);
				mTextViewNoConsume.setVisibility(View.GONE);
				
				// Minimum height so the empty message fills the area below the header: screen
				// height minus two thirds of the width minus 160dp. For a 1080x1920 screen where
				// 160dp is 480px: 1920 - 720 - 480 = 720px.
				int tabTitleHeight = XApplication.getScreenHeight() - XApplication.getScreenWidth() * 2 / 3 - SystemUtils.dipToPixel(this, 160);
				mTextViewNoConsume.setMinHeight(tabTitleHeight);
				mTextViewNoConsume.setText(R.string.ta_no_like);
				
				mConsumeListView.setOnScrollBottomListener(this);
				mConsumeListView.setOnItemClickListener(this);
				mConsumeListView.setDivider(null);
				((ViewGroup)mContentAdapter.mConvertView).addView(mViewConsume);
				
				mConsumeAdapter = new ConsumeAdapter();
				// The profile may not be loaded yet; onGetHomePageFengcaiSuccess sets the name
				// later if the adapter exists by then.
				if(mFengcai != null){
					mConsumeAdapter.setUserName(mFengcai.getName());
				}
				mConsumeListView.setAdapter(mConsumeAdapter);
			}else{
				mViewConsume.setVisibility(View.VISIBLE);
			}
			
			// Requests only while the list is empty, so revisiting the tab does not reload. With
			// no paging value the result replaces the list.
			if(mConsumeAdapter.getCount() <= 0){
				pushEventNoProgress(XHEventCode.HTTP_GetConsume,getUserId_2());
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = "";
	}
	
	@Override
	protected void onSetDefaultSign() {
		mTextViewSubTitle.setText(R.string.toast_nosigned);
	}
	
	/**
	 * ivHeart toggles follow and tvMore opens the menu. Any other id, chat or gift, acts only when
	 * the profile is loaded and XHUtils.canChat allows it; otherwise the click does nothing.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.ivHeart:
			requestAttention();
			break;
		case R.id.tvMore:
			if(mFengcai != null){
				openContextMenu(v);
			}
			break;
		default:
			if(mFengcai != null && XHUtils.canChat(mFengcai)){
				switch(v.getId()){
				case R.id.tvChat:
					Bundle b = new Bundle();
					b.putString("id", mId);
		        	// The chat screen's title is taken from whatever title text is currently
		        	// shown.
		        	b.putString("name", mTextViewTitle.getText().toString());
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, XHSingleChatActivity.class,b);
					break;
				case R.id.tvGift:
					XHUtils.launchIDActivity(mId, XYGiftTabActivity.class);
					break;
				}
			}
			break;
		}
	}
	
	/**
	 * Does nothing before the profile loads; on success onEventRunEnd flips the follow flag.
	 */
	protected void requestAttention(){
		if(mFengcai != null){	
			pushEvent(XHEventCode.HTTP_ATTENTION, mId);
		}
	}
	
	@Override
	protected void onShareItemClicked(Share s) {
	}
	
	@Override
	protected String getUserId_2() {
		return mId;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the menu as a header plus two items, blacklist and cancel.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.homepage_menu_title);
		menu.add(Menu.NONE, MENUID_ADDBLACKLIST, Menu.NONE, R.string.homepage_menu_add_blacklist);
		menu.add(Menu.NONE, MENUID_CANCEL, Menu.NONE, R.string.cancel);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case MENUID_ADDBLACKLIST:
			// Blacklisting needs confirmation; the answer arrives in onClick(DialogInterface, int)
			// because this activity is the listener.
			showYesNoDialog(R.string.homepage_dialog_addblacklist, this);
			break;
		case MENUID_REMARK_NICK:
			Bundle b = new Bundle();
			b.putString("id", mId);
			launchActivity(RemarkNameActivity.class, b);
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onLookMorePhotos() {
		// Before the profile loads nothing happens. Afterwards, users who may not see more photos
		// get the VIP upgrade dialog instead of the base behaviour.
		if(mFengcai != null){
			if(mFengcai.canLookMorePhoto()){
				super.onLookMorePhotos();
			}else{
				XHUtils.showUpgrateVipDialog(this, R.string.dialog_only_vip_look_more);
			}
		}
	}

	@Override
	protected void onLookVideos(Fengcai.Video v) {
		Bundle b = new Bundle();
		b.putString("videoId", v.getId());
		b.putString("id", getUserId_2());
		// Passes false when no profile is loaded, so video access defaults to the restricted case.
		b.putBoolean("isvideo", mFengcai == null ? false : mFengcai.canLookMoreVideo());
		launchActivity(VideoManageActivity.class,b);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button sends the blacklist request; any other button just closes the
		// dialog.
		if(which == DialogInterface.BUTTON_POSITIVE){
			pushEvent(XHEventCode.HTTP_AddBlackList,mId);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);

		// Tab 2 is the consume tab; the scroll state is forwarded to its list so that list can
		// detect reaching the bottom and trigger onBottomLoad.
		if(mBaseInfoAdapter.mCurrentTab == 2){
			mConsumeListView.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	protected void onVoiceBtnClicked() {
		// Plays only if this user has a voice sign; otherwise a yes/no dialog offers to open
		// VoiceSignActivity.
		if(mFengcai != null){
			if(mFengcai.isSound()){
				super.onVoiceBtnClicked();
			}else{
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							launchActivity(VoiceSignActivity.class, null);
						}
					}
				};
				showYesNoDialog(R.string.homepage_dialog_voice, listener );
			}
		}
	}

	@Override
	protected void onGetHomePageFengcaiSuccess(Fengcai fc) {
		super.onGetHomePageFengcaiSuccess(fc);
		// Called when the profile arrives and again on reloads, so each view below is set in both
		// branches rather than only when a case applies.
		mBaseInfoAdapter.mTextViewDistance.setText(XHUtils.getDistanceShow(fc.getDistance()));
		mBaseInfoAdapter.mTextViewOnline.setText(XHUtils.getOnlineStatusShow(fc.getOnline()));
		
		if(TextUtils.isEmpty(fc.getFweiboname())){
			mContentAdapter.mTextViewWeiboName.setText(R.string.homepage_weibo_name_other_empty);
			mContentAdapter.mTextViewWeiboInfo.setText(null);
		}
		
		// The banned marker is shown when fstatus is 0 and hidden for any other value.
		mViewBanned.setVisibility(fc.getFstatus() == 0 ? View.VISIBLE : View.GONE);
		
		if(mConsumeAdapter != null){
			mConsumeAdapter.setUserName(fc.getName());
		}
		
		// A touch listener returning true consumes every touch, so the video grid cannot be tapped
		// or scrolled; setting null restores normal handling when access is allowed.
		if(!fc.canLookMoreVideo()){
			mContentAdapter.mGridViewVideo.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}else{
			mContentAdapter.mGridViewVideo.setOnTouchListener(null);
		}
		
		// If the user hides their location, the notice replaces the map and the location and
		// map-loading views are hidden too.
		if(fc.isFshowpoint()){
			mContentAdapter.mViewLocationHideNotify.setVisibility(View.GONE);
			mContentAdapter.mImageViewMap.setVisibility(View.VISIBLE);
		}else{
			mContentAdapter.mViewLocationHideNotify.setVisibility(View.VISIBLE);
			mContentAdapter.mImageViewMap.setVisibility(View.GONE);
			mContentAdapter.mViewLocation.setVisibility(View.GONE);
			mContentAdapter.mViewMapLoad.setVisibility(View.GONE);
		}
		
		// With no phone info, the icon and detail line are hidden and the type text becomes a
		// padded 15sp notice. The other branch resets padding and size to 20sp because the same
		// views are reused.
		if(TextUtils.isEmpty(fc.getFphone())){
			mContentAdapter.mImageViewPhone.setVisibility(View.GONE);
			mContentAdapter.mTextViewPhoneInfo.setVisibility(View.GONE);
			mContentAdapter.mTextViewPhoneType.setPadding(0, 
					SystemUtils.dipToPixel(this, 10), 
					0, SystemUtils.dipToPixel(this, 10));
			mContentAdapter.mTextViewPhoneType.setText(R.string.homepage_hide_phoneinfo);
			mContentAdapter.mTextViewPhoneType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		}else{
			mContentAdapter.mTextViewPhoneType.setPadding(0, 0, 0, 0);
			mContentAdapter.mTextViewPhoneType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
			if(fc.isIPhone()){
				mContentAdapter.mImageViewPhone.setImageResource(R.drawable.home_ios);
				mContentAdapter.mTextViewPhoneType.setText(R.string.ios);
			}else{
				mContentAdapter.mImageViewPhone.setImageResource(R.drawable.home_android);
				mContentAdapter.mTextViewPhoneType.setText(R.string.android);
			}
			mContentAdapter.mTextViewPhoneInfo.setText(fc.getFphone());
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		if(eventCode == XHEventCode.HTTP_ATTENTION){
			if(event.isSuccess()){
				// Success flips the local follow flag instead of reading server state, treating
				// the request as a toggle; the toast then reports the new state.
				mFengcai.setYourfans(!mFengcai.isYourfans());
				if(mFengcai.isYourfans()){
					mToastManager.show(R.string.toast_attention_success);
				}else{
					mToastManager.show(R.string.toast_cancel_attention_success);
				}
				mBaseInfoAdapter.updateAttentionUI(true);
			}
		}else if(eventCode == XHEventCode.HTTP_AddBlackList){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_add_blacklist_success);
			}
		}else if(eventCode == XHEventCode.IM_NotifyAttentioned){
			// The first parameter is the id of the user the notice concerns; it is applied only
			// when that is the user on this page.
			String fid = (String)event.getParamAtIndex(0);
			if(getUserId_2().equals(fid)){
				if(mFengcai != null){
					mFengcai.setMyfans(!mFengcai.isMyfans());
					mBaseInfoAdapter.updateAttentionUI(true);
				}
			}
		}else if(eventCode == XHEventCode.HTTP_BuyGift){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_send_success);
			}
		}else if(eventCode == XHEventCode.HTTP_GetConsume){
			// Ends the loading state for both success and failure.
			mConsumeListView.endLoad();
			if(event.isSuccess()){
				String targetId = (String)event.getParamAtIndex(0);
				String fliker = (String)event.getParamAtIndex(1);
				// An empty target id stands for the local user; normalising it lets results meant
				// for another page be ignored.
				if(TextUtils.isEmpty(targetId)){
					targetId = IMKernel.getLocalUser();
				}
				if(targetId.equals(getUserId_2())){
					HttpPageParam hpp = event.findReturnParam(HttpPageParam.class);
					mConsumeHttpPageParam = hpp;
					List<Consume> list = (List<Consume>)event.getReturnParamAtIndex(0);
					ConsumeAdapter adapter = mConsumeAdapter;
					// The second parameter is the paging cursor; empty means a first-page request,
					// so the list is replaced, otherwise the page is appended.
					if(TextUtils.isEmpty(fliker)){
						adapter.replaceAll(list);
					}else{
						adapter.addAll(list);
					}
					mConsumeListView.hasMoreLoad(hpp.hasMore());
					checkNoConsumeUI();
				}
			}else{
				mConsumeListView.setLoadFail();
			}
		}
	}

	/**
	 * The empty message appears only when the list has no items and the list reports no more
	 * pages; otherwise the message is hidden and the bottom view shown.
	 */
	protected void checkNoConsumeUI(){
		if(mConsumeAdapter.getCount() == 0 && !mConsumeListView.hasMore()){
			mTextViewNoConsume.setVisibility(View.VISIBLE);
			mConsumeListView.hideBottomView();
		}else{
			mTextViewNoConsume.setVisibility(View.GONE);
			mConsumeListView.showBottomView();
		}
	}
	
	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Asks for the next page, using the cursor from the last successful result.
		pushEventNoProgress(XHEventCode.HTTP_GetConsume,getUserId_2(),mConsumeHttpPageParam.getLast());
	}
}
