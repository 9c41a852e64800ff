/*
 * A one-to-one chat screen built on the IM library's SingleChatActivity. It adds a title-bar
 * "more" panel, a chat background image, an info banner about the other side, and routing for taps
 * on rich messages. On create it registers GetRunner for two HTTP codes and pushes
 * HTTP_GetChatInfo. The ChatInfo that comes back in onEventRunEnd sets the blacklist flag, the
 * background and the banner, and from then on checkCanChat uses it to gate sending. The mIsReport
 * flag links the report dialog to the HTTP_AddBlackList result, which decides whether that result
 * opens the report screen or shows a toast.
 */
package com.garbenor.xiangyu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.simpleimpl.SingleChatActivity;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.XChatListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.im.ui.GiftSendPlugin;
import com.garbenor.xiangyu.model.Gift;
import com.garbenor.xiehou.view.XHChatEditView;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * Acts as listener for the panel's views, for the report yes/no dialog, and as TextWatcher on the
 * subtitle so the title's padding follows it.
 */
public class XHSingleChatActivity extends SingleChatActivity
									implements View.OnClickListener,DialogInterface.OnClickListener,TextWatcher{

	/**
	 * Its icon swaps between the two "more" drawables in step with mViewMore's visibility.
	 */
	private ImageView 	mViewTitleRight;
	/**
	 * Holds the background, remark-name, record, clear and report entries; hidden at start and
	 * toggled by the title right button.
	 */
	private View 		mViewMore;
	private ImageView	mImageViewScene;
	
	private TextView	mTextViewSign;
	
	@ViewInject(id=R.id.ivInfo)
	ImageView mImageViewInfo;
	@ViewInject(id=R.id.tvInfo)
	TextView mTextViewInfo;
	@ViewInject(id=R.id.viewInfo,click="onClick")
	View mViewInfo;
	
	/**
	 * Latest server info for this peer; it stays null until the first successful HTTP_GetChatInfo,
	 * and while null checkCanChat allows chatting.
	 */
	private ChatInfo mChatInfo;
	
	/**
	 * True only between confirming the report dialog and the next HTTP_AddBlackList result, which
	 * reads it and then resets it.
	 */
	private boolean mIsReport;
	
	/**
	 * Copied from ChatInfo.isblack; while true onSendCheck refuses every send.
	 */
	private boolean mIsInOtherBlackList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// The gift button is later intercepted in onSendPlugin; the location button goes through
		// the base plugin handling.
		mEditView.addViewIdSendPlugin(R.id.btnGift);
		mEditView.addViewIdSendPlugin(R.id.btnLocation);
		
		mViewTitleRight = (ImageView)addImageButtonInTitleRight(R.drawable.navbar_icon_more);
		mViewMore = findViewById(R.id.viewMore);
		mImageViewScene = (ImageView) findViewById(R.id.ivScene);
		
		mViewMore.setVisibility(View.GONE);
		
		findViewById(R.id.tvChatBg).setOnClickListener(this);
		findViewById(R.id.tvRemarkName).setOnClickListener(this);
		findViewById(R.id.tvChatRecord).setOnClickListener(this);
		findViewById(R.id.tvClearRecord).setOnClickListener(this);
		findViewById(R.id.tvReport).setOnClickListener(this);
		
		// Runs after super.onCreate has set the layout, and it must come before mViewInfo is used
		// on the next line.
		FinalActivity.initInjectedView(this);
		
		mViewInfo.setVisibility(View.GONE);
		
		// Results of these codes reach onEventRunEnd.
		addAndManageEventListener(XHEventCode.DB_UpdateOtherSideRead);
		addAndManageEventListener(XHEventCode.HTTP_GetHomePageBaseInfo);
		addAndManageEventListener(XHEventCode.HTTP_UseChatScene);
		addAndManageEventListener(XHEventCode.HTTP_BuyGift);
		addAndManageEventListener(XHEventCode.IM_UpdateChatScene);
		// While this chat is open, its edit view sends the phrase chosen on the quick messages
		// screen (CommonUseMessageActivity).
		mEventManager.addEventListener(XHEventCode.CommonUseMsgActivityDestroyed, (XHChatEditView) mEditView, false);
		
		// Inflated with no parent and then given match-parent params; the 24dp top padding places
		// its text below the title text.
		mTextViewSign = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_subtitle, null);
		mTextViewSign.addTextChangedListener(this);
		mRelativeLayoutTitle.addView(mTextViewSign, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mTextViewSign.setPadding(mTextViewSign.getPaddingLeft(), SystemUtils.dipToPixel(this, 24), mTextViewSign.getPaddingRight(), mTextViewSign.getPaddingBottom());
		
		// One runner class serves both codes and branches on the event code.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetChatInfo, new GetRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetAdInfo, new GetRunner());
		
		// Initial fetch of the chat info for mId; the result is applied in onEventRunEnd.
		pushEvent(XHEventCode.HTTP_GetChatInfo, mId);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate, so the edit view stops receiving the event
		// once this chat closes.
		mEventManager.removeEventListener(XHEventCode.CommonUseMsgActivityDestroyed, (XHChatEditView) mEditView);
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		// The admin conversation gets a default display name when none was passed; this is set
		// before super.onInitAttribute runs.
		if("admin".equals(mId) && TextUtils.isEmpty(mName)){
			mName = getString(R.string.admin_name);
		}
		super.onInitAttribute(attribute);
		
		// Set after the super call so this layout replaces any the base chose.
		attribute.mActivityLayoutId = R.layout.activity_xhsinglechat;
	}
	@Override
	protected void onInit() {
		// The list is assigned before super.onInit; the blank 20dp footer leaves a gap under the
		// last message.
		mListView = (XChatListView) findViewById(R.id.lv);
		View v = new View(this);
		v.setMinimumHeight(SystemUtils.dipToPixel(this, 20));
		mListView.addFooterView(v);
		super.onInit();
	}
	
	protected boolean isAdmin(String user){
		return "admin".equals(user);
	}
	
	@Override
	public void onViewClicked(final XMessage m, int nViewId) {
		// On your own avatar the bundle gets the local user's id, so your own home page opens;
		// tapping the admin's avatar does nothing.
		if(nViewId == R.id.ivAvatar){
			final Bundle bundle = new Bundle();
			if(m.isFromSelf()){
				bundle.putString("id", IMKernel.getLocalUser());
			}else{
				if(isAdmin(m.getUserId())){
					return;
				}
				bundle.putString("id", m.getUserId());
			}
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, OtherHomePageActivity.class, bundle, 0, false);
			return;
		}else if(nViewId == R.id.viewContent){
			// Every image-text tap returns here, so subtypes not matched below are consumed
			// without reaching super.
			int type = m.getType();
			if(type == XHMessage.TYPE_IMGTEXT){
				XHMessage xhm = (XHMessage)m;
				final int subtype = xhm.getImgTextSubType();
				if(subtype == XHMessage.IMGTEXT_SUBTYPE_Enter_PreferetionDetail || subtype == XHMessage.IMGTEXT_SUBTYPE_Share_Group){
					Bundle b = new Bundle();
					b.putString("did", xhm.getImgTextEventValue());
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantfreferentialActivity.class,b);
				}else if(subtype == XHMessage.IMGTEXT_SUBTYPE_Enter_Web){
					WebViewActivity.launch(this, xhm.getImgTextEventValue());
				}else if(subtype == XHMessage.IMGTEXT_SUBTYPE_Share_Success_Consume || subtype == XHMessage.IMGTEXT_SUBTYPE_Share_HomePageBook){
					XHUtils.launchIDActivity(xhm.getImgTextEventValue(), MerchantDetailActivity.class);
				}else if(subtype == XHMessage.IMGTEXT_SUBTYPE_Enter_Group){
					Bundle b = new Bundle();
					b.putString("gid", xhm.getImgTextEventValue());
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GroupPurchaseDetailActivity.class,b);
					
				}else if(subtype == XHMessage.IMGTEXT_SUBTYPE_Game){
					// 进入游戏
					showYesNoDialog(R.string.dialog_enter_game, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
										GameActivity.class,null,0,true);
							}
						}
					});
				}else if(subtype == XHMessage.IMGTEXT_SUBTYPE_AD){
					// Only asks for the ad page; the web view opens when HTTP_GetAdInfo succeeds
					// in onEventRunEnd.
					pushEvent(XHEventCode.HTTP_GetAdInfo, xhm.getImgTextEventValue());
				}
				
				return;
			// gift message from the other side
			}else if(type == XHMessage.TYPE_GIFT && !m.isFromSelf()){
				XHMessage xhm = (XHMessage)m;
				if(xhm.getGiftSubType() == XHMessage.GIFT_SUBTYPE_PHYSICAL){
					// The Gift is rebuilt from the message fields, because the sign screen takes a
					// serialized Gift.
					Gift g = new Gift(xhm.getGiftId());
					g.setName(xhm.getGiftName());
					g.setPic(xhm.getUrl());
					g.setScore(xhm.getGiftPrice());
					g.setCharm(xhm.getGiftCharm());
					Bundle b = new Bundle();
					b.putSerializable("gift", g);
					b.putString("type", "2");
					b.putString("lid", xhm.getGiftPhysicalDid());
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GiftSignActivity.class,b);
				}
				return;
				
			}else if(type == XHMessage.TYPE_DISCOUNT){
				XHMessage xhm = (XHMessage)m;
				int subtype = xhm.getImgTextSubType();
				if(subtype == XHMessage.IMGTEXT_SUBTYPE_Enter_PreferetionDetail){
					Bundle b = new Bundle();
					b.putString("did", xhm.getImgTextEventValue());
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantfreferentialActivity.class,b);
				}else if(subtype == XHMessage.IMGTEXT_SUBTYPE_Enter_Web){
					WebViewActivity.launch(this, xhm.getImgTextEventValue());
				}else if(subtype == XHMessage.IMGTEXT_SUBTYPE_AD){
					pushEvent(XHEventCode.HTTP_GetAdInfo, xhm.getImgTextEventValue());
				}else if(subtype == XHMessage.IMGTEXT_SUBTYPE_Share_HomePageBook){
					XHUtils.launchIDActivity(xhm.getImgTextEventValue(), MerchantDetailActivity.class);
				}else if(subtype == XHMessage.IMGTEXT_SUBTYPE_Enter_Group){
					// a group purchase shared to a friend (ApplyToGroupPurchaseActivity)
					Bundle b = new Bundle();
					b.putString("gid", xhm.getImgTextEventValue());
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GroupPurchaseDetailActivity.class,b);
				}else{
					Bundle b = new Bundle();
					b.putString("picurl", xhm.getUrl());
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, LookPhotoActivity.class, b);
				}
				return;
			}
		}
		
		// Reached by clicks on other views and by content clicks on other message types.
		super.onViewClicked(m, nViewId);
	}
	@Override
	protected void onResume() {
		// If this peer has unread messages, a read receipt for the last loaded message is pushed
		// before super.onResume.
		if(RecentChatManager.getInstance().getUnreadMessageCount(mId) > 0){
			XMessage xm = (XMessage) mMessageAdapter.getItem(mMessageAdapter.getCount() - 1);
			mEventManager.pushEvent(XHEventCode.IM_Msg_Receipt, mId,xm.getId());
		}
		super.onResume();
		
		// With adjust-resize the window shrinks when the soft keyboard opens, rather than being
		// covered by it.
		mEventManager.runEvent(XHEventCode.Set_SoftInputMode, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(mViewMore.getVisibility() == View.VISIBLE){
			mViewMore.setVisibility(View.GONE);
			mViewTitleRight.setImageResource(R.drawable.navbar_icon_more);
		}else{
			mViewMore.setVisibility(View.VISIBLE);
			mViewTitleRight.setImageResource(R.drawable.navbar_icon_morer);
		}
	}
	@Override
	protected void onLocationContentViewClicked(XMessage xm) {
		super.onLocationContentViewClicked(xm);
		// Element 0 is parsed as latitude and element 1 as longitude; a null array opens nothing.
		// WhoString is null for your own location.
		String[] l = xm.getLocation();
		if(l != null){
			Bundle b = new Bundle();
			b.putDouble("Latitude", Double.valueOf(l[0]));
			b.putDouble("Longitude", Double.valueOf(l[1]));
			b.putString("WhoString", xm.isFromSelf() ? null : xm.getUserName());
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, LocateActivity.class,b);
		}
	}
	
	@Override
	public boolean onSendCheck() {
		if(mIsInOtherBlackList){
			mToastManager.show(R.string.toast_cannot_talk_by_blacklist);
			return false;
		}
		return true;
	}
	@Override
	public void onSendPlugin(SendPlugin sp) {
		// The gift button opens the gift tab for this peer instead of the base plugin flow.
		if(sp instanceof GiftSendPlugin){
			XHUtils.launchIDActivity(mId, XYGiftTabActivity.class);
		}else{
			super.onSendPlugin(sp);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.DB_UpdateOtherSideRead){
			// The other side's read state changed, so the list is reloaded from the database.
			reloadMessageFromDB();
		}else if(code == XHEventCode.HTTP_BuyGift){
			if(event.isSuccess()){
				String uid = (String) event.getParamAtIndex(0);
				// A gift bought for a different user is ignored; for this peer the returned
				// message is added and the pull-up panels close.
				if(mId.equals(uid)){
					XMessage xm = (XMessage) event.getReturnParamAtIndex(0);
					onNewMessageEdited(xm, true);
					mEditView.hideAllPullUpView(true);
				}
			}
		}else if(code == XHEventCode.HTTP_AddBlackList){
			// If the blacklist was triggered by a report, the report screen opens whether or not
			// the call succeeded; otherwise a toast shows only on success.
			if(mIsReport){
				Bundle b = new Bundle();
				b.putString("id", mId);
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, ReportSingleChatActivity.class,b);
			}else{
				if(event.isSuccess()){
					mToastManager.show(R.string.toast_add_blacklist_success);
				}
			}
			mIsReport = false;
		}else if(code == XHEventCode.HTTP_UseChatScene){
			if(event.isSuccess()){
				String bg = (String) event.getReturnParamAtIndex(0);
				useChatScene(bg);
				
				// Calls the title handler, which toggles the more panel and its icon, so a panel
				// that was left open gets hidden.
				onTitleRightButtonClicked(mViewTitleRight);
			}
		}else if(code == XHEventCode.IM_UpdateChatScene){
			String userid = (String) event.getParamAtIndex(0);
			// A scene update for this peer fetches the chat info again, which reapplies the
			// background.
			if(mId.equals(userid)){
				mEventManager.pushEventEx(XHEventCode.HTTP_GetChatInfo,this,mId);
			}
		}else if(code == XHEventCode.HTTP_GetChatInfo){
			if(event.isSuccess()){
				ChatInfo c = (ChatInfo) event.getReturnParamAtIndex(0);
				mChatInfo = c;
				mIsInOtherBlackList = c.isblack;
				useChatScene(c.background);
				
				// Example: status 1 and type 3 show the banner with the discount icon and c.info;
				// status 1 with any other type shows the gift icon; any other status hides the
				// banner.
				if(c.status == 1){
					mViewInfo.setVisibility(View.VISIBLE);
					if(c.type == 3){
						mImageViewInfo.setImageResource(R.drawable.chat_info_discount);
					}else{
						mImageViewInfo.setImageResource(R.drawable.chat_info_gift);
					}
					
					mTextViewInfo.setText(c.info);
				}else{
					mViewInfo.setVisibility(View.GONE);
				}
			}
		}else if(code == XHEventCode.HTTP_GetAdInfo){
			if(event.isSuccess()){
				WebViewActivity.launch(this, (String)event.getReturnParamAtIndex(0), getString(R.string.ad_info), true);
			}
		}
	}
	
	@Override
	protected void onReceiveMessage(XMessage m) {
		super.onReceiveMessage(m);
		// The chat is open, so each incoming message is acknowledged at once.
		mEventManager.pushEvent(XHEventCode.IM_Msg_Receipt, mId,m.getId());
	}
	
	protected void setSign(String sign){
		// Null or empty signs show the placeholder string.
		if(TextUtils.isEmpty(sign)){
			mTextViewSign.setText(R.string.toast_nosigned);
		}else{
			mTextViewSign.setText(sign);
		}
	}
	protected void useChatScene(String bgUrl){
		if(TextUtils.isEmpty(bgUrl)){
			mImageViewScene.setImageResource(R.drawable.chat_bg);
		}else{
			// Evicts this url from the memory cache first, so a changed image at the same url is
			// loaded again.
			FinalBitmap.create(this).clearMemoryCache(bgUrl);
			XApplication.setBitmapTransition(mImageViewScene, bgUrl);
		}
	}
	
	@Override
	protected void onInitMessage(XMessage m) {
		super.onInitMessage(m);
		
		// When the peer blocks chatting, a new message is marked as already sent and failed;
		// checkCanChat also shows its toast.
		if(!checkCanChat()){
			m.setSended();
			m.setSendSuccess(false);
		}
	}
	@Override
	protected void onSendMessage(XMessage m) {
		// A blocked send is dropped here, after the toast.
		if(checkCanChat()){
			super.onSendMessage(m);
		}
	}
	
	protected boolean checkCanChat(){
		if(mChatInfo != null && !mChatInfo.ischat){
			mToastManager.show(R.string.toast_other_set_not_disturb);
			return false;
		}
		return true;
	}
	
	@Override
	protected void viewVideo(XMessage m) {
		VideoPlayActivity.launch(this, m.getVideoFilePath());
	}
	
	
	/**
	 * Filled by JsonParseUtils.parse from the JSON the chat-info request returns.
	 */
	private static class ChatInfo{
		public ChatInfo(JSONObject jo){
			JsonParseUtils.parse(jo, this);
		}
		
		String info;
		boolean ischat;
		int store;
		int status;
		String background;
		int type;
		boolean isblack;
		String did;
	}
	/**
	 * For HTTP_GetAdInfo it posts the id and returns the "info" string. For any other code it
	 * posts param 0 as uid and returns a ChatInfo. If the post or the parse throws, the exception
	 * leaves onEventRun before setSuccess(true) is reached.
	 */
	private static class GetRunner extends HttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			if(event.getEventCode() == XHEventCode.HTTP_GetAdInfo){
				String id = (String) event.getParamAtIndex(0);
				HashMap<String, String> mapValues = new HashMap<String, String>();
				mapValues.put("id", id);
				JSONObject jo = doPost("http://admin.example/api/api.php?m=Chat&a=ad", mapValues);
				event.addReturnParam(jo.getString("info"));
				event.setSuccess(true);
			}else{
				String uid = (String) event.getParamAtIndex(0);
				HashMap<String, String> mapValues = new HashMap<String, String>();
				mapValues.put("uid", uid);
				JSONObject jo = doPost("http://admin.example/api/api.php?m=Chat&a=user", mapValues);
				event.addReturnParam(new ChatInfo(jo));
				event.setSuccess(true);
			}
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.tvChatBg){
			Bundle b = new Bundle();
			b.putString("id", mId);
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, ChatSceneActivity.class,b);
		}else if(id == R.id.tvRemarkName){
			XHUtils.launchIDActivity(mId, RemarkNameActivity.class);
		}else if(id == R.id.tvChatRecord){
			Bundle b = new Bundle();
			b.putString("id", mId);
			b.putInt("fromtype", 1);
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, ChatRecordActivity.class,b);
		}else if(id == R.id.tvClearRecord){
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						// Deletes this peer's messages from the database, only after the positive
						// button.
						mEventManager.runEvent(EventCode.DB_DeleteMessage, mId);
					}
				}
			};
			showYesNoDialog(R.string.chat_clear_sure, listener);
		}else if(id == R.id.tvReport){
			// The admin cannot be reported or blacklisted.
			if("admin".equals(mId)){
				mToastManager.show(R.string.toast_cannot_add_admin_black);
			}else{
				// This activity's own dialog onClick handles the answer.
				showYesNoDialog(R.string.chat_report_sure, this);
			}
		}else if(id == R.id.viewInfo){
			if(mChatInfo != null){
				// Types 1 and 2 both open the gift tab, type 3 opens the discount detail for did,
				// and any other type does nothing.
				if(mChatInfo.type == 1){
					XHUtils.launchIDActivity(mId, XYGiftTabActivity.class);
				}else if(mChatInfo.type == 2){
					XHUtils.launchIDActivity(mId, XYGiftTabActivity.class);
				}else if(mChatInfo.type == 3){
					Bundle b = new Bundle();
					b.putString("did", mChatInfo.did);
					mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantfreferentialActivity.class,b);
				}
			}
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			// The flag is set before pushing, so the blacklist result knows to open the report
			// screen.
			mIsReport = true;
			pushEvent(XHEventCode.HTTP_AddBlackList,mId);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: a non-empty sign sets the title's bottom padding to 15dp, which lifts it above
		// the subtitle; an empty sign sets it back to 0.
		if(s.length() > 0){
			mTextViewTitle.setPadding(mTextViewTitle.getPaddingLeft(),
					mTextViewTitle.getPaddingTop(),
					mTextViewTitle.getPaddingRight(),
					SystemUtils.dipToPixel(this, 15));
		}else{
			mTextViewTitle.setPadding(mTextViewTitle.getPaddingLeft(),
					mTextViewTitle.getPaddingTop(),
					mTextViewTitle.getPaddingRight(),
					0);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
