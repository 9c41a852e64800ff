/*
 * Shows a merchant's fans in a pull-to-refresh list with endless loading. A refresh pushes the
 * merchant id, and loading more also passes the paging marker from mHttpPagination.
 * GetMerchantFansRunner posts these as sid and last to the URL from getUrl, parses the response's
 * "list" array into MerchantItem objects and adds an HttpPageParam built from the same response.
 * Tapping a row opens that user's home page through XHUtils.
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
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.MerchantItemAdapter;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MerchantItem;

import java.util.HashMap;

import org.json.JSONObject;

public class MerchantFansListActivity extends SimplePullToRefreshActivity<MerchantItem>{

	/**
	 * Merchant id from the intent's "id" extra, sent as sid on every request.
	 */
	protected String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		// This text is used when the list has no fans to show.
		setNoResultTextId(R.string.no_fans);
		// getUrl is called once here and the runner keeps the result; a subclass override of
		// getUrl is used because the call is virtual.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetMerchantFans, new GetMerchantFansRunner(getUrl()));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		XHUtils.launchUserHomePage(parent.getItemAtPosition(position));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		ba.mTitleTextStringId = R.string.fans;
	}
	
	protected String getUrl(){
		return "http://admin.appserver.example/api/api.php?m=Store&a=fans";
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pushEventRefresh(XHEventCode.HTTP_GetMerchantFans, mId);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		pushEventLoad(XHEventCode.HTTP_GetMerchantFans, mId, XHUtils.getHttpLast(mHttpPagination));
	}

	@Override
	protected SetBaseAdapter<MerchantItem> onCreateSetAdapter() {
		return new MerchantItemAdapter(0);
	}
	
	/**
	 * Protected and static so subclasses can reuse it with their own URL.
	 */
	protected static class GetMerchantFansRunner extends HttpRunner{
		
		private String mUrl;
		public GetMerchantFansRunner(String url) {
			mUrl = url;
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			String last = (String) event.getParamAtIndex(1);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("sid", id);
			mapValues.put("last", last);
			JSONObject jo = doPost(mUrl, mapValues);
			// The item list is return parameter 0, and the HttpPageParam built from the same
			// response is parameter 1.
			event.addReturnParam(JsonParseUtils.parseArrays(jo, "list", MerchantItem.class));
			event.addReturnParam(new HttpPageParam(jo));
			// Success is reached only when the post and both parses finish without throwing.
			event.setSuccess(true);
		}
	}

}
