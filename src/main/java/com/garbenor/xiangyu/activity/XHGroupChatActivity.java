/*
 * Group chat screen that adds admin handling, quoting and member actions to the shared group chat.
 * onCreate registers HTTP runners for entering the room and for fetching its admin list, then
 * fires both with the group id mId. Results come back in onEventRunEnd, which stores the admin ids
 * in mAdmins and closes or updates the screen on kick, leave and cancel-admin. A long press on
 * another user's message offers quoting, which marks the input with "@" so onInitMessage can tag
 * the next outgoing message with the quoted user. Tapping an avatar stores that message as the tag
 * and opens a member dialog built from both users' roles, and onClick then acts on the tag's user.
 */
package com.garbenor.xiangyu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.simpleimpl.GroupChatActivity;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.im.ui.ChatBubbleManager;
import com.garbenor.xiangyu.im.ui.XHCommonViewProviderDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class XHGroupChatActivity extends GroupChatActivity implements View.OnClickListener {

	/**
	 * Context-menu item id handled in onContextItemSelected.
	 */
	private static final int MENUID_QUOTE = 10;
	
	private Dialog mDialog;
	/**
	 * Set when Quote is picked and cleared in onInitMessage once a message carries it.
	 */
	private XMessage mQuoteMessage;
	/**
	 * Admin user ids in server order, where getRole treats the first as the owner; null until a
	 * fetch succeeds.
	 */
	private List<String> mAdmins;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// For group chats the location button goes into the input's send plugins and the gift
		// button is hidden.
		mEditView.addViewIdSendPlugin(R.id.btnLocation);
		mEditView.findViewById(R.id.btnGift).setVisibility(View.GONE);
		addImageButtonInTitleRight(R.drawable.contast_icon_group_set);
		
		// Events this screen reacts to in onEventRunEnd.
		addAndManageEventListener(XHEventCode.GroupTabActiviteResult);
		addAndManageEventListener(XHEventCode.IM_NotifyAddAdmin);
		addAndManageEventListener(XHEventCode.IM_NotifyDelAdmin);
		addAndManageEventListener(XHEventCode.IM_NotifyKickout);
		addAndManageEventListener(XHEventCode.HTTP_CancelAdmin);
		addAndManageEventListener(XHEventCode.HTTP_LeaveGroupChat);
		// The runners are registered before the pushes below, so those events find a handler.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetGroupAdmins, new GetGroupAdminsRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_EnterGroupChat, new EnterGroupRunner());
		pushEvent(XHEventCode.HTTP_EnterGroupChat, mId);
		// the admins are known before a member dialog asks
		pushEvent(XHEventCode.HTTP_GetGroupAdmins, mId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The resize mode is set again on each resume so the input stays above the soft keyboard.
		mEventManager.runEvent(XHEventCode.Set_SoftInputMode, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		
		attribute.mActivityLayoutId = R.layout.activity_xhgroupchat;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		final int eventCode = event.getEventCode();
		if(eventCode == XHEventCode.GroupTabActiviteResult){
			// Params 0, 1 and 2 are passed on as requestCode, resultCode and data.
			onActivityResult((Integer)event.getParamAtIndex(0), (Integer)event.getParamAtIndex(1), (Intent)event.getParamAtIndex(2));
		}else if(eventCode == XHEventCode.IM_NotifyAddAdmin
				||eventCode == XHEventCode.IM_NotifyDelAdmin){
		}else if(eventCode == XHEventCode.IM_NotifyKickout){
			finish();
		}else if(eventCode == XHEventCode.HTTP_GetGroupAdmins){
			if(event.isSuccess()){
				// Replaces the whole list; a failed fetch keeps the old value, and checkIsAdmin
				// fetches again while it is null.
				mAdmins = (List<String>)event.getReturnParamAtIndex(0);
			}
		}else if(eventCode == XHEventCode.HTTP_CancelAdmin){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_cancel_admin_success);
				if(mAdmins!=null){
					// Param 1 is the uid that onClick pushed and param 0 the group id.
					mAdmins.remove((String)event.getParamAtIndex(1));
				}
			}
		}else if(eventCode == XHEventCode.HTTP_LeaveGroupChat){
			if(event.isSuccess()){
				finish();
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// getTag holds the pressed message; messages from self get no Quote entry.
		final XMessage xm = (XMessage)getTag();
		if(!xm.isFromSelf()){
			menu.add(0, MENUID_QUOTE, 0, R.string.quote);
		}
	}

	@Override
	public void onViewClicked(XMessage message, int viewId) {
		// Clicks on messages whose sender id is "admin" are ignored.
		if(!"admin".equals(message.getUserId())){
			super.onViewClicked(message, viewId);
		}
	}
	
	@Override
	protected void onLocationContentViewClicked(XMessage xm) {
		super.onLocationContentViewClicked(xm);
		
		// getLocation gives latitude then longitude as strings, and Double.valueOf throws on text
		// that is not a number; WhoString is null for one's own messages.
		String[] latlng = xm.getLocation();
		if(latlng!=null){
        	Bundle bundle = new Bundle();
        	bundle.putDouble("Latitude", Double.valueOf(latlng[0]));
        	bundle.putDouble("Longitude", Double.valueOf(latlng[1]));
        	bundle.putString("WhoString", xm.isFromSelf()?null:xm.getUserName());
        	mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, LocateActivity.class,bundle);
        }
	}
	
	@Override
	protected void viewVideo(XMessage m) {
		VideoPlayActivity.launch(this, m.getVideoFilePath());
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		XHUtils.launchIDActivity(mId, GroupMemberActivity.class);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case MENUID_QUOTE:
			final XMessage xm = (XMessage)getTag();
			if(xm!=null){
				// The "@" put in the box is the marker onInitMessage checks before attaching the
				// quote.
				mQuoteMessage = xm;
				mEditView.getEditText().setText("@");
				mEditView.switchToTextInput();
			}
			ret = true;
			break;

		default:
			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onInitMessage(XMessage m) {
		super.onInitMessage(m);
		
		// The chosen bubble is applied only if the manager reports it usable.
		String bubbleId = XHCommonViewProviderDelegate.getUseBubbleID();
		if(ChatBubbleManager.isBubbleIdUsable(bubbleId)){
			m.setBubbleId(bubbleId);
		}
		
		String content = mEditView.getEditText().getText().toString();
		// The quote is added only while the text still starts with "@" and a quoted message is
		// set, and the leading "@" is stripped: "@hi" goes out as "hi" with the quoted user's id
		// and name.
		if(content!=null&&content.startsWith("@")){
			if(mQuoteMessage!=null){
				XHMessage xm = (XHMessage)m;
				xm.setQuoteUserId(mQuoteMessage.getUserId());
				xm.setQuoteUserName(mQuoteMessage.getUserName());
				
				mQuoteMessage = null;
				mEditView.getEditText().setText(null);
				m.setContent(m.getContent().substring(1));
			}
		}
	}
	
	@Override
	protected void onAvatarClicked(XMessage m) {
		// The message is stored as the tag so onClick knows which user the dialog is about; one's
		// own avatar opens the home page instead.
		setTag(m);
    	if(m.isFromSelf()){
    		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, HomePageActivity.class);
    	}else{
    		mDialog = XHUtils.createGroupMemberDialog(getDialogContext(), getRole(IMKernel.getLocalUser()), false,
    				getRole(m.getUserId()), this);
    		mDialog.show();
    	}
	}
	
	/**
	 * The member's role as the member dialog takes it: 3 the room's owner (the first of the
	 * admins), 2 an admin, 1 a member.
	 */
	protected int getRole(String uid){
		// Example: with admins [a, b], a gives 3, b gives 2 and c gives 1; before the list arrives
		// checkIsAdmin answers false, so everyone counts as 1.
		if(checkIsAdmin(uid)){
			return mAdmins.indexOf(uid) == 0 ? 3 : 2;
		}
		return 1;
	}
	
	protected boolean checkIsAdmin(String uid){
		// A missing list triggers another fetch and answers false for now; the right answer comes
		// only after that fetch returns.
		if(mAdmins==null){
			pushEvent(XHEventCode.HTTP_GetGroupAdmins, mId);
			return false;
		}
		return mAdmins.contains(uid);
	}
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Any button closes the dialog before its action runs.
		if(mDialog!=null){
			mDialog.dismiss();
		}
		XMessage xm = (XMessage)getTag();
		Bundle bundle = null;
		if(id == R.id.btnLook){
			bundle = new Bundle();
			bundle.putString("id", xm.getUserId());
        	mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, OtherHomePageActivity.class,bundle);
		}else if(id == R.id.btnRiseAdmin){
			// Only a user already in mAdmins is sent to the cancel-admin request, together with
			// the group id.
			if(checkIsAdmin(xm.getUserId())){
				pushEvent(XHEventCode.HTTP_CancelAdmin, mId,xm.getUserId());
			}
		}else if(id == R.id.btnKick
				|| id == R.id.btnForbid){
		}else if(id == R.id.btnTalk){
			bundle = new Bundle();
	    	bundle.putString("id", xm.getUserId());
	    	bundle.putString("name", xm.getUserName());
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, XHSingleChatActivity.class,bundle);
		}else if(id == R.id.btnReport){
			bundle = new Bundle();
			bundle.putString("id", mId);
			bundle.putString("uid", xm.getUserId());
			bundle.putString("name", xm.getUserName());
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, ReportGroupMemberChatActivity.class,bundle);
		}
	}
	
	/**
	 * Fetches the admin list. Param 0 is the group id, and the return param is the list of "uid"
	 * values from the "data" array in response order. A missing field throws before setSuccess is
	 * reached.
	 */
	private static class GetGroupAdminsRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String groupId = (String)event.getParamAtIndex(0);
			String urlString = String.format(Locale.getDefault(), "http://admin.appserver.example/api/api.php?m=Group&a=adminlist&gid=%s",groupId);
			JSONObject json = doGet(urlString);
			JSONArray array = json.getJSONArray("data");
			
			List<String> admins = new ArrayList<String>();
			final int length = array.length();
			for(int i=0;i<length;++i){
				JSONObject j = array.getJSONObject(i);
				admins.add(j.getString("uid"));
			}
			event.addReturnParam(admins);
			event.setSuccess(true);
		}
	}
	
	/**
	 * Joins the room: status 1 succeeds, status 2 throws a group-not-exist StringIdException, and
	 * any other status leaves the event unsuccessful.
	 */
	private static class EnterGroupRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			final String gid = (String)event.getParamAtIndex(0);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("gid", gid);
			JSONObject json = doPost("http://admin.appserver.example/api/api.php?m=Discount&a=joinchat",mapValues);
			int status = json.getInt("status");
			if(status == 1){
				event.setSuccess(true);
			}else if(status == 2){
				throw new StringIdException(R.string.toast_group_not_exist);
			}
		}
		
	}
}
