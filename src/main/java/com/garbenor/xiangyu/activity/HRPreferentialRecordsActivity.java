/*
 * Lists the user's preferential records with pull-to-refresh and bottom loading, in the same way
 * as the hobby list. Refresh and bottom load push their event codes with the cursor last. Results
 * arrive as return parameters 0 to 2 (cursor, has-more flag, list) and replace or append rows only
 * on success. Row clicks share the record, open a group chat or open the merchant page. OnClick
 * turns the share choice into a message built from the record stored with setTag.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.core.Event;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.ShareDialog;
import com.garbenor.xiangyu.ShareUtils;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.HRPreferentialRecordsAdapter;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.model.HRPreferentialRecord;

import java.util.List;

public class HRPreferentialRecordsActivity extends BottomLoadActivity
		implements OnChildViewClickListener, ShareDialog.OnShareDialogClickListener {

	private HRPreferentialRecordsAdapter mAdapter;
	/**
	 * Paging cursor. It is reset to "0" on each refresh and updated from every successful result.
	 */
	private String last = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new HRPreferentialRecordsAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnChildViewClickListenr(this);
	}

	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		int code = event.getEventCode();
		if (code == XHEventCode.HTTP_HRGetPreferentialRecords) {
			if (event.isSuccess()) {
				last = (String) event.getReturnParamAtIndex(0);
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(1);
				List<HRPreferentialRecord> list = (List<HRPreferentialRecord>) event
						.getReturnParamAtIndex(2);
				mAdapter.replaceAll(list);
				// Passes the server's has-more flag so the list knows whether to offer further
				// bottom loads.
				mListView.hasMoreLoad(hasmore);
			}
		}
	}

	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		int code = event.getEventCode();
		if (code == XHEventCode.HTTP_HRGetPreferentialRecordsBL) {
			if (event.isSuccess()) {
				last = (String) event.getReturnParamAtIndex(0);
				boolean hasmore = (Boolean) event.getReturnParamAtIndex(1);
				List<HRPreferentialRecord> list = (List<HRPreferentialRecord>) event
						.getReturnParamAtIndex(2);
				mAdapter.addAll(list);
				mListView.hasMoreLoad(hasmore);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_HRGetPreferentialRecordsBL, last);
	}

	@Override
	public void onStartRun(PulldownableListView view) {
		last = "0";
		pushEventRefresh(XHEventCode.HTTP_HRGetPreferentialRecords, last);
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item,
			int viewId, View v) {
		if (adapter == mAdapter) {
			if (viewId == R.id.share) {
				// The record is stored before the dialog opens, because OnClick reads it back
				// later.
				ShareDialog shareDialog = new ShareDialog(getParent(), this);
				setTag(item);// 分享时取出当前条目
				shareDialog.show();
			} else if (viewId == R.id.merchant) {
				HRPreferentialRecord record = (HRPreferentialRecord) item;
				// Type 2 records belong to a group, so they open the group chat by gid and name.
				// Any other type opens the merchant page by sid.
				if (record.getType() == 2) {
					Bundle b = new Bundle();
					b.putString("id", record.getGid());
					b.putString("name", record.getName());
					launchActivity(XHGroupChatActivity.class, b);
				} else {
					XHUtils.launchMerchantHomePage(record.getSid());
				}
			}else if(viewId == R.id.namelayout){
				HRPreferentialRecord record = (HRPreferentialRecord) item;
				XHUtils.launchMerchantHomePage(record.getSid());
			}
		}
	}

	@Override
	public void OnClick(int type) {
		// Friend sharing sends an image-text message keyed by did. A short message adds area, the
		// user's phone and the user's name to the text. Every other type shares only the name and
		// picture.
		HRPreferentialRecord r = (HRPreferentialRecord) getTag();
		if (type == ShareDialog.TYPE_FRIEND) {
			XHUtils.launchFriendShareActivity(
					getString(R.string.share_book_friend_text, r.getName()),
					r.getPic(), XHMessage.IMGTEXT_SUBTYPE_Enter_PreferetionDetail, r.getDid());
		} else if (type == ShareDialog.TYPE_SHORTMSG) {
			ShareUtils.doShare(type,
					getString(R.string.share_book_shortmsg_text, r.getName(),r.getSarea(),r.getMyphone(),r.getMyname()),
					r.getPic());
		}else{
			ShareUtils.doShare(type, getString(R.string.share_book_text, r.getName()),
					r.getPic());
		}
	}

}
