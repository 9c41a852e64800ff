/*
 * Paged list of merchant dynamics driven by a "last id" cursor. Pull-down refresh resets the
 * cursor to "0" and pushes HTTP_GetDynamicStore; reaching the bottom pushes it with the current
 * cursor. Refresh results replace the adapter contents, bottom loads append, and both advance
 * lastid from the returned HttpPageParam. Header taps open the merchant home page and row taps
 * route by dynamic type.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.Event;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.FriendActionAdapter;
import com.garbenor.xiangyu.model.Dynamic;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.List;

public class MerchantActionActivity extends BottomLoadActivity implements FriendActionAdapter.onHeadViewClicked {

	private FriendActionAdapter Adapter;
	/**
	 * Paging cursor: "0" means start over; it only advances when a response carries an
	 * HttpPageParam.
	 */
	private String lastid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Adapter = new FriendActionAdapter(this);
		Adapter.setMyheadViewClicked(this);
		mListView.setAdapter(Adapter);

		setNoResultTextId(R.string.no_merchant_action);
	}
	@Override
	public void onStartRun(PulldownableListView listView) {
		lastid = "0";
		pushEventRefresh(XHEventCode.HTTP_GetDynamicStore, lastid);
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);

		baseAttribute.mActivityLayoutId = R.layout.activity_friendaction;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void headClicked(Dynamic dynamic) {
		XHUtils.launchMerchantHomePage(dynamic.getid());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// List positions are one ahead of adapter indexes, so position 0 is skipped and position 3
		// maps to item 2.
		if (position >= 1) {
			Dynamic dynamic = (Dynamic) Adapter.getItem(position - 1);
			// Types 21 and 22 open the same photo detail screen with identical extras, 23 opens
			// the offer screen by "did", 24 the group purchase by "gid"; other types do nothing.
			if (dynamic.getType() == 21) {
				Bundle b = new Bundle();
				b.putString("id", dynamic.getid());
				b.putString("aid", dynamic.getAlbumId());
				b.putInt("type", dynamic.getMerchantType());
				launchActivity(MerchantPhotoDetailActivity.class, b);
			} else if (dynamic.getType() == 22) {
				Bundle b = new Bundle();
				b.putString("id", dynamic.getid());
				b.putString("aid", dynamic.getAlbumId());
				b.putInt("type", dynamic.getMerchantType());
				launchActivity(MerchantPhotoDetailActivity.class, b);
			} else if (dynamic.getType() == 23) {
				Bundle b = new Bundle();
				b.putString("did", dynamic.getD_did());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, MerchantfreferentialActivity.class, b, 0, false);
			} else if (dynamic.getType() == 24) {
				Bundle b = new Bundle();
				b.putString("gid", dynamic.getD_gid());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GroupPurchaseDetailActivity.class, b, 0,
						false);
			}

		}
	}

	@Override
	public void onBottomLoad(
			ScrollBottomLoadListView listView) {
		pushEventLoad(XHEventCode.HTTP_GetDynamicStore, lastid);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_GetDynamicStore) {
			if (event.isSuccess()) {
				// Return value 1 holds the page of dynamics; a failed refresh leaves both list and
				// cursor unchanged.
				Adapter.replaceAll((List<Dynamic>) event.getReturnParamAtIndex(1));
				HttpPageParam p = event.findReturnParam(HttpPageParam.class);
				if (p != null) {
					lastid = p.getLast();
				}
			}
		}

	}
	@Override
	protected void onBottomLoadEventEnd(Event event) {
		super.onBottomLoadEventEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_GetDynamicStore) {
			if (event.isSuccess()) {
				// Appends rather than replaces, so rows from earlier pages stay.
				Adapter.addAll((List<Dynamic>) event.getReturnParamAtIndex(1));
				HttpPageParam p = event.findReturnParam(HttpPageParam.class);
				if (p != null) {
					lastid = p.getLast();
				}
			}
		}
	}
}
