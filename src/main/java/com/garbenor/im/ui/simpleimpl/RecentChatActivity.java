/*
 * Lists the recent chats and keeps the list current from RecentChatChanged events.
 * onFilterRecentChats lets subclasses narrow both the first list and every later list. A long
 * press keeps the pressed chat as the activity's tag and offers deletion. Deleting it removes the
 * chat and pushes DB_DeleteMessage with its id, which an open ChatActivity of that chat uses to
 * reload. Taps on the avatar arrive through the adapter's child click listener.
 */
package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.RecentChat;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.xiangyu.R;

import java.util.Collection;
import java.util.List;

/**
 * The recent chats list (activity_recentchat), kept up to date by RecentChatChanged. A long press
 * offers deleting the chat (menu item 1) with its messages.
 */
public class RecentChatActivity extends XBaseActivity implements AdapterView.OnItemClickListener,
		OnChildViewClickListener {

	protected static final int MENUID_DELETE = 1;

	protected ListView mListView;
	protected RecentChatAdapter mRecentChatAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(R.id.lv);
		// A subclass can supply its own adapter, which must still be a RecentChatAdapter.
		mRecentChatAdapter = onCreateRecentChatAdapter();
		mRecentChatAdapter.setOnChildViewClickListener(this);
		mListView.setAdapter(mRecentChatAdapter);
		mListView.setOnItemClickListener(this);
		registerForContextMenu(mListView);
		addAndManageEventListener(EventCode.RecentChatChanged);
		// The first list comes from RecentChatManager; later lists come from RecentChatChanged.
		mRecentChatAdapter.replaceAll(onFilterRecentChats(RecentChatManager.getInstance().getAllRecentChat()));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_recentchat;
	}

	protected RecentChatAdapter onCreateRecentChatAdapter() {
		return new RecentChatAdapter(this);
	}

	/**
	 * Returns the chats unchanged by default; a subclass can return a narrowed collection.
	 */
	protected Collection<RecentChat> onFilterRecentChats(Collection<RecentChat> rcs) {
		return rcs;
	}

	protected void onAvatarClicked(RecentChat rc) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v) {
		if (viewId == R.id.ivAvatar) {
			// The item is the avatar's tag, which RecentChatAdapter sets to the row's RecentChat.
			onAvatarClicked((RecentChat) item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			Object item = mListView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
			if (item instanceof RecentChat) {
				// The chat is kept as the tag because onContextItemSelected receives no position.
				setTag(item);
				menu.add(0, MENUID_DELETE, 0, R.string.im_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == MENUID_DELETE && getTag() instanceof RecentChat) {
			RecentChat rc = (RecentChat) getTag();
			// The chat is deleted only if it is still among the recent chats when the item is
			// chosen, since the list may have changed while the menu was open.
			if (RecentChatManager.getInstance().getAllRecentChat().contains(rc)) {
				RecentChatManager.getInstance().deleteRecentChat(rc.getId());
				// Parameter 0 is the chat id, the same form ChatActivity compares against its mId.
				mEventManager.pushEvent(EventCode.DB_DeleteMessage, rc.getId());
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.RecentChatChanged) {
			// Parameter 0 is the whole new list of recent chats, which replaces the old one.
			mRecentChatAdapter.replaceAll(onFilterRecentChats((List<RecentChat>) event.getParamAtIndex(0)));
		}
	}
}
