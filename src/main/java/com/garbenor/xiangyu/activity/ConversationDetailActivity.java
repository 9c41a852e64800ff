/*
 * Shows the recent-chat list with a name search box and an edit mode for deleting conversations or
 * marking them read. Typing in the search field rebuilds the adapter from RecentChatManager
 * through onFilterRecentChats. The title's right button runs the Edit_ConversationList event. This
 * activity receives that event as an event runner and toggles the adapter's edit flag and a bottom
 * menu. The menu's read-all and delete-all actions toggle edit mode back the same way once they
 * finish. Avatar taps open a user or merchant home page, and fetch the user status first when the
 * adapter has none cached.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.RecentChat;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.im.ui.simpleimpl.RecentChatAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.ConversationDetailAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConversationDetailActivity extends ConversationActivity 
											implements TextWatcher,OnChildViewClickListener,View.OnClickListener,
														EventManager.OnEventRunner{

	private EditText mEditText;
	private ConversationDetailAdapter mAdapter;
	
	/**
	 * Bottom menu with the read-all and delete-all buttons; it is inflated on the first switch
	 * into edit mode and afterwards only shown or hidden.
	 */
	private View mViewMenu;
	
	/**
	 * Kept so the menu actions can pass it to onTitleRightButtonClicked and leave edit mode
	 * exactly as a title tap would.
	 */
	private TextView mTextViewTitleRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextViewTitleRight = (TextView) addTextButtonInTitleRight(R.string.edit);
		// Registered here so the event run by the title button reaches onEventRun and then
		// changeEdit.
		mEventManager.registerEventRunner(XHEventCode.Edit_ConversationList, this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_conversation;
	}
	
	@Override
	protected RecentChatAdapter onCreateRecentChatAdapter() {
		// The adapter is kept in a field because filtering, edit mode and user-status lookups all
		// go through it.
		mAdapter = new ConversationDetailAdapter(this);
		mAdapter.setOnChildViewClickListener(this);
		return mAdapter;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Looked up here rather than in onCreate because the search field exists only once the
		// layout is set; the watcher makes every keystroke refilter the list.
		mEditText = (EditText)findViewById(R.id.etSearch);
		mEditText.addTextChangedListener(this);
	}
	
	@Override
	protected Collection<RecentChat> onFilterRecentChats(Collection<RecentChat> rcs) {
		String text = mEditText.getText().toString();
		List<RecentChat> filters = new ArrayList<RecentChat>();
		for(RecentChat rc:rcs){
			// An empty search keeps every chat; otherwise the match is a case-sensitive substring
			// test on the name, so "an" keeps "Dan" but drops "Ann".
			if(!TextUtils.isEmpty(text)){//Search
				if(!rc.getName().contains(text)){
					continue;
				}
			}
			filters.add(rc);
		}
		return filters;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The title's "edit" switches the edit mode.
		mEventManager.runEvent(XHEventCode.Edit_ConversationList);
	}
	
	protected void changeEdit() {		
		// Each call flips the mode, so the title button, read-all and delete-all all share this
		// one toggle.
		mAdapter.setIsEdit(!mAdapter.isEdit());
		if(mAdapter.isEdit()){
			if(mViewMenu == null){
				mViewMenu = LayoutInflater.from(ConversationDetailActivity.this).inflate(R.layout.conversation_editview, null);
				mViewMenu.findViewById(R.id.viewRead).setOnClickListener(this);
				mViewMenu.findViewById(R.id.viewDel).setOnClickListener(this);
				// The menu is 70dp tall and pinned to the bottom of the content frame, so it
				// overlays the list rather than resizing it.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SystemUtils.dipToPixel(ConversationDetailActivity.this, 70));
				lp.gravity = Gravity.BOTTOM;
				addContentView(mViewMenu, lp);
			}else{
				mViewMenu.setVisibility(View.VISIBLE);
			}
		}else{
			if(mViewMenu != null){
				mViewMenu.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filters the full list from RecentChatManager on each change, not the adapter's current
		// contents, so deleting characters brings earlier matches back.
		mAdapter.replaceAll(onFilterRecentChats(RecentChatManager.getInstance().getAllRecentChat()));
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, final Object item, int viewId,
			View v) {
		switch(viewId){
		case R.id.btnDelete:
			final RecentChat recentChat = (RecentChat)item;
			showYesNoDialog(R.string.yes,R.string.no, R.string.sure_delete, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button deletes; the chat entry is removed first, then
					// DB_DeleteMessage carries its id for the stored messages.
					if(which == DialogInterface.BUTTON_POSITIVE){
						RecentChatManager.getInstance().deleteRecentChat(recentChat.getId());
						mEventManager.pushEvent(EventCode.DB_DeleteMessage, recentChat.getId());
					}
				}
			});
			break;
		default:super.onChildViewClicked(adapter, item, viewId, v);break;
		}
	}
	
	@Override
	protected Context getDialogContext() {
		// Dialogs are built on the hosting parent activity instead of this one.
		return getParent();
	}
	
	@Override
	protected void onAvatarClicked(RecentChat rc) {
		// The "admin" conversation's avatar does nothing.
		if(!"admin".equals(rc.getId())){
			if(rc.getActivityType() == 1){
				ConversationDetailAdapter.UserStatus us = mAdapter.getUserStatus(rc.getId());
				// No cached status yet: when the request succeeds, onEventRunEnd opens the user's
				// home page directly.
				if(us == null){
					pushEvent(XHEventCode.HTTP_GetUserStatus, rc.getId());
				}else{
					// An empty sid opens the user's own home page inside the group; a non-empty
					// sid opens the merchant home page for that sid.
					if(TextUtils.isEmpty(us.getSid())){
						Bundle b = new Bundle();
						b.putString("id", rc.getId());
						mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, OtherHomePageActivity.class, b);
					}else{
						XHUtils.launchMerchantHomePage(us.getSid());
					}
				}
			}else{
				super.onAvatarClicked(rc);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.viewRead){
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						RecentChatManager.getInstance().clearUnreadMessageCount();
						// Clears the unread counts of all chats, then leaves edit mode.
						onTitleRightButtonClicked(mTextViewTitleRight);
					}
				}
			};
			showYesNoDialog(R.string.conversation_read_dialog_message, listener);
		}else if(id == R.id.viewDel){
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						showXProgressDialog();
						new AsyncTask<Void, Void, Void>(){

							@Override
							protected Void doInBackground(Void... params) {
								// Each chat's messages are deleted through DB_DeleteMessage before
								// the chat list itself is cleared; this runs off the UI thread
								// behind a progress dialog.
								for(RecentChat rc:RecentChatManager.getInstance().getAllRecentChat()){
									mEventManager.runEvent(EventCode.DB_DeleteMessage, rc.getId());
								}
								RecentChatManager.getInstance().clearRecentChat();
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								dismissXProgressDialog();
								// Back on the UI thread: hide the progress dialog and leave edit
								// mode.
								onTitleRightButtonClicked(mTextViewTitleRight);
							}
						}.execute();
					}
				}
			};
			showYesNoDialog(R.string.conversation_delall_dialog_message, listener);
		}
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		if(event.getEventCode() == XHEventCode.Edit_ConversationList){
			changeEdit();
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == XHEventCode.HTTP_GetUserStatus
				&& event.isSuccess()){
			// The first event parameter is the user id that onAvatarClicked pushed with the
			// request.
			String id = (String)event.getParamAtIndex(0);
			XHUtils.launchIDActivity(id, OtherHomePageActivity.class);
		}
	}
}
