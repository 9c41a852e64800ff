/*
 * Lists the user's blacklisted friends with pull-down refresh and paged bottom loading, built on
 * BaseMyFriendActivity. Each row's remove control asks for confirmation and then pushes
 * HTTP_DeleteBlackList with that row's id. When the delete succeeds the row is removed locally,
 * and the no-result view appears if none remain.
 */
package com.garbenor.xiangyu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.adapter.MyFriendAdapter;
import com.garbenor.xiangyu.model.MyFriend;

public class BlackListActivity extends BaseMyFriendActivity<MyFriend> implements OnChildViewClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.no_blacklist);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.blacklist;
	}
	
	@Override
	public void onStartRun(PulldownableListView listView) {
		pushEventRefresh(XHEventCode.HTTP_GetBlackList);
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		// Bottom loading sends mHttpPageParam.getLast() as the paging value, while a refresh sends
		// none.
		pushEventLoad(XHEventCode.HTTP_GetBlackList, mHttpPageParam.getLast());
	}
	
	@Override
	public void onClick(View v) {}

	@Override
	protected SetBaseAdapter<MyFriend> onCreateAdapter() {
		MyFriendAdapter adapter = new MyFriendAdapter();
		adapter.setOnChildViewClickListener(this);
		// Turns on the per-row remove control whose clicks arrive in onChildViewClicked.
		adapter.showRemove(true);
		return adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v) {
		if (viewId == R.id.tvRemove) {
			final IDObject b = (IDObject) item;
			showYesNoDialog(R.string.yes, R.string.no, R.string.dialog_remove_blacklist,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button deletes; any other button does nothing
							// here.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								pushEvent(XHEventCode.HTTP_DeleteBlackList, b.getId());
							}
						}
					});
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == XHEventCode.HTTP_DeleteBlackList) {
			if (event.isSuccess()) {
				// The removed id is read back from the event's input param rather than from a
				// return value.
				String id = (String) event.getParamAtIndex(0);
				mObjectAdapter.removeItemById(id);
				if (mObjectAdapter.getCount() == 0) {
					onShowNoResultView();
				}
			}
		}
	}
	
	@Override
	protected Context getDialogContext() {
		// Dialogs use the parent activity as their context, which is null when this screen is not
		// embedded in another activity.
		return getParent();
	}
}
