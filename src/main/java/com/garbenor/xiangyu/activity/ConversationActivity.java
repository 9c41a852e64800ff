/*
 * Lists recent chats through ConversationAdapter and shows a "no conversation" overlay whenever
 * the list is empty, checked at creation and on each RecentChatChanged event. Tapping a row opens
 * a single or group chat based on the chat's activity type and passes its id and name. Tapping an
 * avatar opens a user's home page or a group purchase detail. Context menu item 1 removes the chat
 * from the recent list and pushes deletion of its stored messages.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.RecentChat;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.ui.simpleimpl.RecentChatActivity;
import com.garbenor.im.ui.simpleimpl.RecentChatAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.ConversationAdapter;

import java.util.List;

public class ConversationActivity extends RecentChatActivity{

	protected TextView mTextViewNoResult;
	private View mViewNoResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(mButtonBack != null){
			ImageView iv = (ImageView) mButtonBack;
			// When opened with "istop" set, the back button shows a menu icon; otherwise it is
			// hidden.
			if(getIntent().getBooleanExtra("istop", false)){
				iv.setImageResource(R.drawable.navbar_icon_menu);
			}else{
				iv.setVisibility(View.GONE);
			}
		}
		
		if(RecentChatManager.getInstance().getAllRecentChat().size()<=0){
			onShowNoResultView();
		}else{
			hideNoResultView();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.conversation;
		ba.mActivityLayoutId = R.layout.activity_recentchat;
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	protected void onShowNoResultView() {
		// The overlay is inflated and added once, then only shown or hidden. It is screen height
		// minus 50dp tall and anchored to the bottom, which leaves the top 50dp uncovered.
		if(mViewNoResult == null){
			mViewNoResult = LayoutInflater.from(this).inflate(R.layout.view_no_search_result,null);
			mTextViewNoResult = (TextView) mViewNoResult.findViewById(R.id.tv);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
					, XApplication.getScreenHeight()-SystemUtils.dipToPixel(this, 50));
			lp.gravity = Gravity.BOTTOM;
			mTextViewNoResult.setText(R.string.toast_noconversation);
			addContentView(mViewNoResult, lp);
		}else{
			mViewNoResult.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideNoResultView(){
		if(mViewNoResult != null){
			mViewNoResult.setVisibility(View.GONE);
		}
	}

	@Override
	protected RecentChatAdapter onCreateRecentChatAdapter() {
		return new ConversationAdapter(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof RecentChat){
			RecentChat rc = (RecentChat) obj;
			Bundle b = new Bundle();
			b.putString("id",rc.getId());
			b.putString("name",rc.getName());
			// Activity types other than 1 and 2 open nothing.
			if(rc.getActivityType() == 1){
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,XHSingleChatActivity.class,b);
			}else if(rc.getActivityType() == 2){
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,XHGroupChatActivity.class,b);
			}
		}
	}
	
	@Override
	protected void onAvatarClicked(RecentChat rc) {
		// Any type other than 1 is handled as a group and passed under the key "gid".
		if(rc.getActivityType() == 1){
			Bundle b = new Bundle();
			b.putString("id",rc.getId());
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,OtherHomePageActivity.class,b);
		}else{
			Bundle b = new Bundle();
			b.putString("gid",rc.getId());
			mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,GroupPurchaseDetailActivity.class,b);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getItemId() == 1){
			Object tag = getTag();
			// Deletion happens only when the tag is a RecentChat; the base handler still runs in
			// every case.
			if(tag != null && tag instanceof RecentChat){
				RecentChat recentChat = (RecentChat) tag;
				RecentChatManager.getInstance().deleteRecentChat(recentChat.getId());
				mEventManager.pushEvent(EventCode.DB_DeleteMessage,recentChat.getId());
			}
		}
		return super.onContextItemSelected(item);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		final int code = event.getEventCode();
		if(code == EventCode.RecentChatChanged){
			// Parameter 0 is the list of recent chats, and an empty list brings back the overlay.
			List<RecentChat> rcs = (List<RecentChat>) event.getParamAtIndex(0);
			if(rcs.size() == 0){
				onShowNoResultView();
			}else{
				hideNoResultView();
			}
		}
	}
}
