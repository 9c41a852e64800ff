/*
 * One tab of the points history: a pull-to-refresh list of PointsDetail rows for the record type
 * passed as the "type" extra. The rows are fetched by the HTTP_GetPointsDetail event, whose runner
 * PointsDetailTabActivity registers.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.SimplePullToRefreshActivity;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;

public class PointsDetailAllActivity extends SimplePullToRefreshActivity<PointsDetailTabActivity.PointsDetail>{

	private String mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The type is set by the tab that launched this activity: "0", "2" or "1".
		mType = getIntent().getStringExtra("type");
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pushEventRefresh(XHEventCode.HTTP_GetPointsDetail,mType);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// Load-more sends the type first and the paging cursor second, the order GetRunner reads
		// them in.
		pushEventLoad(XHEventCode.HTTP_GetPointsDetail, mType,XHUtils.getHttpLast(mHttpPagination));
	}

	@Override
	protected SetBaseAdapter<PointsDetailTabActivity.PointsDetail> onCreateSetAdapter() {
		return new PointsDetailTabActivity.PointsDetailAdapter();
	}
}
