/*
 * Shows a merchant's sign-in list by reusing the fans-list screen with a different endpoint and
 * event code. The fans runner is registered under HTTP_GetMerchantSign with this class's URL.
 * Pull-to-refresh and load-more push that event with mId, and load-more also sends the pagination
 * cursor. The title-right button opens RegistrationActivity with the merchant id and type. An
 * HTTP_AddSign event triggers a refresh, so a new sign-in shows up in the list.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.MerchantItemAdapter;
import com.garbenor.xiangyu.model.MerchantItem;
import com.garbenor.xiangyu.utils.DateFormatUtils;

/**
 * 商户签到列表
 */
public class MerchantSignListActivity extends MerchantFansListActivity{

	private int mMerchantType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Defaults to 1 when the intent carries no type; it is passed on unchanged to
		// RegistrationActivity.
		mMerchantType = getIntent().getIntExtra("type", 1);
		
		addTextButtonInTitleRight(R.string.registration);
		
		setNoResultTextId(R.string.merchant_no_sign);
		
		// getUrl is overridden below, so the shared fans runner requests the sign-in endpoint.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetMerchantSign, new MerchantFansListActivity.GetMerchantFansRunner(getUrl()));
		// A completed HTTP_AddSign event reloads the list.
		bindRefreshEventCode(XHEventCode.HTTP_AddSign);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.merchant_sign;
	}
	
	@Override
	protected String getUrl() {
		return "http://api.shop-host.example/api/api.php?m=Store&a=sign";
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pushEventRefresh(XHEventCode.HTTP_GetMerchantSign,mId);
	}
	

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// XHUtils.getHttpLast derives the cursor for the next page from mHttpPagination.
		pushEventLoad(XHEventCode.HTTP_GetMerchantSign,mId,XHUtils.getHttpLast(mHttpPagination));
	}
	
	@Override
	protected SetBaseAdapter<MerchantItem> onCreateSetAdapter() {
		MerchantItemAdapter adapter = new MerchantItemAdapter(R.string.merchant_sign_time);
		adapter.setDateFormat(DateFormatUtils.dfSlash);
		return adapter;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		Bundle b = new Bundle();
		b.putString("id", mId);
		b.putInt("type", mMerchantType);
		mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, RegistrationActivity.class, b);
	}
}
