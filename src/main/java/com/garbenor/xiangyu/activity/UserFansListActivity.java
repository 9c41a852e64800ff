/*
 * Shows a pull-to-refresh, endlessly loading list of the fans of the user whose id arrives in the
 * "id" extra. Both refresh and load-more send HTTP_GetFansList for that id. A tap on a row opens
 * either the OtherHomePageActivity page or a single chat, depending on IMKernel.isLocalUser.
 */
package com.garbenor.xiangyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.NameObject;
import com.garbenor.core.SimplePullToRefreshActivity;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.im.IMKernel;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.MerchantItemAdapter;
import com.garbenor.xiangyu.model.MerchantItem;

public class UserFansListActivity extends SimplePullToRefreshActivity<MerchantItem>{

	private String mId;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		setNoResultTextId(R.string.no_fans);
		// Read here so that onRefresh and onStartLoadMore can both send it.
		mId = getIntent().getStringExtra("id");
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		baseAttribute.mTitleTextStringId = R.string.fans;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A null cursor asks for the first page.
		pushEventRefresh(XHEventCode.HTTP_GetFansList, null,mId,true);
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// The cursor comes from the pagination state of the last response, so the next page
		// continues after what is already listed.
		pushEventLoad(XHEventCode.HTTP_GetFansList, XHUtils.getHttpLast(mHttpPagination),mId,true);
	}

	@Override
	protected SetBaseAdapter<MerchantItem> onCreateSetAdapter() {
		MerchantItemAdapter adapter = new MerchantItemAdapter(0);
		// Turns on head-to-homepage behaviour on the adapter.
		adapter.setHeadJumpHomepage(true);
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object o = parent.getItemAtPosition(position);
		if(o != null && o instanceof IDObject){
			NameObject ido = (NameObject)o;
			// When isLocalUser is true the id goes to OtherHomePageActivity; otherwise a chat
			// opens with the id and name passed in a Bundle.
			if(IMKernel.isLocalUser(ido.getId())){
				XHUtils.launchIDActivity(ido.getId(), OtherHomePageActivity.class);
			}else{
				Bundle b = new Bundle();
				b.putString("id", ido.getId());
				b.putString("name", ido.getName());
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, XHSingleChatActivity.class,b);
			}
		}
	}
	
}
