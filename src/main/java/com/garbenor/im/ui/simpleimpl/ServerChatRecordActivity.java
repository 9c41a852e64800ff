/*
 * Shows a chat's history from the server, one page at a time, from the latest page back. onCreate
 * asks for the latest page with time 0. Each pull down of the list asks for the page before the
 * oldest message shown. Each reply is sorted oldest first and put at the top of the list. An empty
 * page stops any further pull down.
 */
package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.view.PulldownableListView;
import com.garbenor.xiangyu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The server's history of a chat (intent extras "id" and "fromtype"), read page by page with
 * HTTP_GetChatRecord(id, fromType, DIRECTION_BEFORE, time): the latest page first (time 0), then,
 * on each pull down of the list, the page before the oldest message shown.
 */
public class ServerChatRecordActivity extends XBaseActivity implements IMMessageViewProvider.OnViewClickListener,
		PulldownableListView.OnPullDownListener {

	/** Messages sent before the given time. */
	public static final int DIRECTION_BEFORE = 1;

	protected String mId;
	protected int mFromType;

	protected PulldownableListView mListView;
	protected IMMessageAdapter mMessageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The id and from type are read before super.onCreate; subclasses can override onGetId to
		// take them from elsewhere.
		onGetId();
		super.onCreate(savedInstanceState);
		mListView = (PulldownableListView) findViewById(R.id.lv);
		mMessageAdapter = new IMMessageAdapter(this, this);
		mListView.setAdapter(mMessageAdapter);
		mListView.setOnPullDownListener(this);
		addAndManageEventListener(EventCode.HTTP_GetChatRecord);
		pushEvent(EventCode.HTTP_GetChatRecord, mId, mFromType, DIRECTION_BEFORE, 0L);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_serverchatrecord;
		ba.mAddBackButton = true;
	}

	protected void onGetId() {
		mId = getIntent().getStringExtra("id");
		mFromType = getIntent().getIntExtra("fromtype", XMessage.FROMTYPE_SINGLE);
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		long time = 0;
		if (mMessageAdapter.getCount() > 0) {
			// Item 0 is the oldest message shown, since pages are sorted oldest first and each is
			// put at the top; time 0 is used only while the list is empty.
			time = ((XMessage) mMessageAdapter.getItem(0)).getSendTime();
		}
		mEventManager.pushEvent(EventCode.HTTP_GetChatRecord, mId, mFromType, DIRECTION_BEFORE, time);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.HTTP_GetChatRecord) {
			// The pull-down state ends whether or not the request worked; on failure the list is
			// left as it was.
			mListView.endRun();
			if (event.isSuccess()) {
				// Measured before the new page is added: only the first page scrolls to the
				// bottom.
				boolean bFirstPage = mMessageAdapter.getCount() == 0;
				List<XMessage> xms = new ArrayList<XMessage>((List<XMessage>) event.getReturnParamAtIndex(0));
				Collections.sort(xms, new Comparator<XMessage>() {
					@Override
					public int compare(XMessage lhs, XMessage rhs) {
						// The times are compared rather than subtracted, so their long difference
						// never has to fit in an int.
						return lhs.getSendTime() < rhs.getSendTime() ? -1 : (lhs.getSendTime() == rhs.getSendTime() ? 0 : 1);
					}
				});
				if (xms.isEmpty()) {
					// An empty page means there is nothing older, so pulling down is turned off.
					mListView.setCanRun(false);
				}
				mMessageAdapter.addAllFirst(xms);
				// On later pages, selecting xms.size() keeps the message that was at the top in
				// view: after 20 messages are put in front, it sits at position 20.
				mListView.setSelection(bFirstPage ? mListView.getCount() - 1 : xms.size());
			}
		}
	}

	@Override
	public void onViewClicked(XMessage m, int viewId) {
		if (viewId == R.id.ivAvatar) {
			onAvatarClicked(m);
		}
	}

	protected void onAvatarClicked(XMessage m) {
	}
}
