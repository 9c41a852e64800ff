/*
 * Lists the people near one merchant, whose id comes from the intent, using pull-to-refresh and
 * endless loading through one HTTP event. Refresh sends only the id, while loading more also sends
 * a pagination cursor. A discount flag in the response can reveal a tip view that opens the
 * merchant's preferential list.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.SimplePullToRefreshActivity;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.MerchantItemAdapter;
import com.garbenor.xiangyu.httprunner.SimpleHttpRunner;
import com.garbenor.xiangyu.model.MerchantItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantNearbyPeopleActivity extends SimplePullToRefreshActivity<MerchantItem>
	implements View.OnClickListener{

	private View mViewTip;
	
	private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		mViewTip = findViewById(R.id.viewTip);
		// Stays hidden until a successful response carries the flag "1"; once shown, nothing here
		// hides it again.
		mViewTip.setVisibility(View.GONE);
		mViewTip.setOnClickListener(this);
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetMerchantNearbyPeople, new GetRunner());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		String name = getIntent().getStringExtra("name");
		// For example, the name "Cafe" gives "Cafe(" plus the nearby_people string plus ")"; a
		// missing name shows as "null".
		ba.mTitleText = new StringBuilder(String.valueOf(name))
			.append("(").append(getString(R.string.nearby_people)).append(")").toString();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pushEventRefresh(XHEventCode.HTTP_GetMerchantNearbyPeople,mId);
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		pushEventLoad(XHEventCode.HTTP_GetMerchantNearbyPeople,mId
				,XHUtils.getHttpLast(mHttpPagination));
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == XHEventCode.HTTP_GetMerchantNearbyPeople
				&& event.isSuccess()) {
			// the discount flag is added by GetRunner after the list results
			String discount = (String) event.getReturnParamAtIndex(2);
			// Comparing from the literal also copes with a null flag.
			if ("1".equals(discount)) {
				mViewTip.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Object item = parent.getItemAtPosition(position);
		// Hands the raw list item to XHUtils.launchUserHomePage.
		XHUtils.launchUserHomePage(item);
	}

	@Override
	protected SetBaseAdapter<MerchantItem> onCreateSetAdapter() {
		return new MerchantItemAdapter(0);
	}

	private static class GetRunner extends SimpleHttpRunner<MerchantItem>{
		
		@Override
		protected void onRequestSuccess(Event event, JSONObject jo)
				throws JSONException {
			super.onRequestSuccess(event, jo);
			// jo.getString throws JSONException when "discount" is absent, so such a response
			// fails in onRequestSuccess.
			event.addReturnParam(jo.getString("discount"));
		}

		@Override
		protected String getUrl() {
			return "http://admin.merchantapp.example/api/api.php?m=Store&a=nearby";
		}

		@Override
		protected MerchantItem createObject(JSONObject jo) throws JSONException {
			return new MerchantItem(jo);
		}

		@Override
		protected String getIdName() {
			return "sid";
		}
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.viewTip) {
			// Opens MerchantPreferentialListActivity for the same merchant id that was used for
			// the list.
			XHUtils.launchIDActivity(mId, MerchantPreferentialListActivity.class);
		}
	}
	
}
