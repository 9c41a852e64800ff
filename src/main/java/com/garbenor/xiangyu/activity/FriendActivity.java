/*
 * Lists the current user's friends with paging via HTTP_GetFriendList, which carries no user id.
 * The screen works in one of two modes, chosen by the "send" extra. With "send" true, tapping a
 * friend builds a TYPE_DISCOUNT message from the intent's "pic", "text", "subtype" and "value"
 * extras, stores and sends it to that friend, opens the chat and pushes a share notice. Otherwise
 * row taps go to the base class's handling, and avatar taps always open the friend's home page.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.core.NameObject;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.MyFriendAdapter;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.model.MyFriend;

public class FriendActivity extends BaseMyFriendActivity<MyFriend> implements MyFriendAdapter.onHeadViewClicked{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!getIntent().getBooleanExtra("showedit", true)){
			hideSubTitle();
			hideTitleRightView();
			// Unlike the fans list, this mode also hides the back button.
			mButtonBack.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.friend;
		setNoResultTextId(R.string.no_friend);
	}
	
	@Override
	public void onBackPressed() {
		// Finishes directly instead of calling the base handler.
		finish();
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// The next page continues from the last paging value in mHttpPageParam.
		pushEventLoad(XHEventCode.HTTP_GetFriendList, mHttpPageParam.getLast());
	}
	@Override
	public void onStartRun(PulldownableListView listView) {
		pushEventRefresh(XHEventCode.HTTP_GetFriendList);
	}
	@Override
	public void headViewClicked(MyFriend f) {
		Bundle bundle = new Bundle();
		bundle.putString("id", f.getId());
		launchActivity(OtherHomePageActivity.class, bundle);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(getIntent().getBooleanExtra("send", false)){
			Object obj = parent.getItemAtPosition(position);
			if(obj != null && obj instanceof IDObject){
				NameObject no = (NameObject) obj;
				String bmp = getIntent().getStringExtra("pic");
				String message = getIntent().getStringExtra("text");
				// Each shared item gets a fresh message id from buildMessageId.
				XHMessage msg = (XHMessage) IMGlobalSetting.msgFactory.createXMessage(
						XMessage.buildMessageId(), XHMessage.TYPE_DISCOUNT);
				msg.setUserId(no.getId());
				msg.setUserName(no.getName());
				// Marked as a one-to-one message sent by the local user, timestamped with the
				// current time.
				msg.setFromType(XMessage.FROMTYPE_SINGLE);
				msg.setSendTime(System.currentTimeMillis());
				msg.setFromSelf(true);
				msg.setContent(message);
				msg.setUrl(bmp);
				// The subtype defaults to 0 when the extra is absent.
				msg.setImgTextSubType(getIntent().getIntExtra("subtype", 0));
				msg.setImgTextEventValue(getIntent().getStringExtra("value"));
				// The message is saved and added to recent chats with runEvent before
				// IM_SendMessage is pushed.
				AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, msg);
				AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, msg);
				AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage, msg);
				// finish does not end this method, so the chat launch and the share notice below
				// still run.
				finish();
				Bundle bundle = new Bundle();
				bundle.putString("id", no.getId());
				bundle.putString("name", no.getName());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP,
						XHSingleChatActivity.class, bundle);
				mEventManager.pushEvent(XHEventCode.HTTP_NotifyShareThird);
			}
		}else{
			// Outside send mode, row taps get the base class's behaviour.
			super.onItemClick(parent, view, position, id);
		}
	}
	@Override
	protected SetBaseAdapter<MyFriend> onCreateAdapter() {
		MyFriendAdapter adapter = new MyFriendAdapter();
		adapter.setmHeadViewClicked(this);
		return adapter;
	}
}
