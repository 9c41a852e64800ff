/*
 * Shows reservation records in a pull-to-refresh list that loads further pages at the bottom, and
 * lets each row be shared or open its merchant page. A pull-down resets the cursor `last` to "0"
 * and requests the first page. Each successful response stores the returned cursor, replaces or
 * appends the adapter's records, and tells the list whether more can load. A bottom load sends the
 * stored cursor, so it continues from the last successful response. Tapping a row's share view
 * stores the record as the activity tag, and the share dialog's callback reads it back.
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
import com.garbenor.xiangyu.adapter.HRReserveRecordsAdapter;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.model.HRReserveRecord;

import java.util.List;

public class HRReserveRecordsActivity extends BottomLoadActivity implements
		OnChildViewClickListener, ShareDialog.OnShareDialogClickListener {
	/**
	 * Paging cursor sent with each request: "0" asks for the first page, and later values come
	 * from return parameter 0 of the last successful response.
	 */
	private String last = "0";
	private HRReserveRecordsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAdapter = new HRReserveRecordsAdapter(this);
		mListView.setAdapter(mAdapter);
		
		mAdapter.setOnChildViewClickListenr(this);
	}
	
	@Override
	protected void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		
		int code = event.getEventCode();
		
		if(code == XHEventCode.HTTP_HRGetReserveRecords && event.isSuccess()){
			// Return parameters are fixed by position: 0 is the next cursor, 1 is the has-more
			// flag, 2 is the record list.
			last = (String)event.getReturnParamAtIndex(0);
			boolean hasmore = (Boolean) event.getReturnParamAtIndex(1);
			
			@SuppressWarnings("unchecked")
			List<HRReserveRecord> list = (List<HRReserveRecord>) event.getReturnParamAtIndex(2);
			// A refresh replaces every row, so records from earlier pages are dropped.
			mAdapter.replaceAll(list);
			mListView.hasMoreLoad(hasmore);
		}
		
	}
	
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		
		int code = event.getEventCode();
		
		if(code == XHEventCode.HTTP_HRGetReserveRecordsBL && event.isSuccess()){
			last = (String)event.getReturnParamAtIndex(0);
			boolean hasmore = (Boolean) event.getReturnParamAtIndex(1);
			
			@SuppressWarnings("unchecked")
			List<HRReserveRecord> list = (List<HRReserveRecord>) event.getReturnParamAtIndex(2);

			// A bottom load appends to the rows already shown.
			mAdapter.addAll(list);
			mListView.hasMoreLoad(hasmore);
		}
	}
	
	@Override
	public void onClick(View v) {}

	@Override
	public void onBottomLoad(ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_HRGetReserveRecordsBL, last);
	}
	
	@Override
	public void onStartRun(PulldownableListView listView) {
		last = "0";
		pushEventRefresh(XHEventCode.HTTP_HRGetReserveRecords, last);
	}

	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v) {
		if(adapter == mAdapter){
			if(viewId == R.id.share){
				
				// The record is stored as the tag before the dialog is shown, because the dialog's
				// OnClick callback receives only the share type.
				ShareDialog shareDialog = new ShareDialog(getParent(), this);
				setTag(item);
				shareDialog.show();
				
			}else if (viewId == R.id.merchant) {
				HRReserveRecord record = (HRReserveRecord) item;
				XHUtils.launchMerchantHomePage(record.getSid(), 2);
			}
		}
	}

	@Override
	public void OnClick(int type) {
		// Reads the record set in onChildViewClicked; this relies on the share view having been
		// tapped before the dialog reports a type.
		HRReserveRecord r = (HRReserveRecord)getTag();
		// A friend share passes the merchant name, picture, share subtype and merchant id; a short
		// message adds area, the user's phone and the user's name; every other type uses the
		// generic text and picture.
		if(type == ShareDialog.TYPE_FRIEND){
			XHUtils.launchFriendShareActivity(getString(R.string.share_book_friend_text, r.getSname()), r.getPic(), XHMessage.IMGTEXT_SUBTYPE_Share_HomePageBook,r.getSid());
		}else if(type == ShareDialog.TYPE_SHORTMSG){
			ShareUtils.doShare(type, getString(R.string.share_book_shortmsg_text, r.getSname(),
					r.getSarea(), r.getMyphone(),r.getMyname()), r.getPic());
		}else {
			ShareUtils.doShare(type, getString(R.string.share_book_text, r.getSname()), r.getPic());
		}
	}
}
