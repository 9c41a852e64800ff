/*
 * Shows the user's physical gift records in a paged pull-to-refresh list, fetched by GetRunner
 * under HTTP_GetReceivePhysical. Refresh and load-more both push that event. Load-more also passes
 * a cursor taken from mHttpPagination, which the runner posts as "last". Tapping a record with
 * status 3 opens GiftSignActivity. A successful HTTP_SignGift then refreshes the list.
 * GiftRecordTabActivity reads getWaitSignPhysicalCount after each successful fetch.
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
import com.garbenor.xiangyu.activity.GiftMyExchageActivity.GiftRecord;
import com.garbenor.xiangyu.activity.GiftMyExchageActivity.GiftRecordAdapter;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.Gift;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.HashMap;

import org.json.JSONObject;

public class GiftReceivePhysicalActivity extends SimplePullToRefreshActivity<GiftRecord>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNoResultTextId(R.string.no_receive_physical);
		
		// onRefresh and onStartLoadMore only push the event code, so they rely on this runner
		// being registered here first.
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetReceivePhysical, new GetRunner());
		// Listening for HTTP_SignGift is what lets onEventRunEnd see sign results that
		// GiftSignActivity pushes.
		addAndManageEventListener(XHEventCode.HTTP_SignGift);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		pushEventRefresh(XHEventCode.HTTP_GetReceivePhysical);
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// The cursor from the last loaded page becomes the runner's parameter 0, so the server
		// returns the following page.
		pushEventLoad(XHEventCode.HTTP_GetReceivePhysical,XHUtils.getHttpLast(mHttpPagination));
	}
	
	@Override
	protected SetBaseAdapter<GiftRecord> onCreateSetAdapter() {
		return new GiftRecordAdapter();
	}
	
	/**
	 * Counts only items the adapter holds now, meaning pages loaded so far; an empty list gives 0.
	 */
	public int getWaitSignPhysicalCount(){
		int count = 0;
		for(GiftRecord gr : mSetAdapter.getAllItem()){
			// status 3 marks a physical gift still waiting to be signed for
			if(gr.status == 3){
				++count;
			}
		}
		
		return count;
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if(evt.getEventCode() == XHEventCode.HTTP_SignGift &&
				evt.isSuccess()){
			// Starting the refresh view leads back to onRefresh, so a record just signed for is
			// reloaded with its new status.
			mRefreshView.setRefreshing();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		
		Object item = parent.getItemAtPosition(position);
		// The type check skips any row that is not a GiftRecord; a null item also fails
		// instanceof.
		if(item != null && item instanceof GiftRecord){
			GiftRecord gr = (GiftRecord)item;
			if(gr.status == 3){
				// GiftSignActivity displays the name, picture and score from the "gift" extra and
				// sends its id, so those fields are copied from the record.
				Gift g = new Gift(gr.getId());
				g.setName(gr.name);
				g.setPic(gr.pic);
				g.setScore(gr.score);
				
				Bundle b = new Bundle();
				b.putSerializable("gift", g);
				b.putString("type", "2");
				// GiftSignActivity sends "type" and "lid" unchanged as post fields; "lid" carries
				// the record's did.
				b.putString("lid", gr.did);
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GiftSignActivity.class, b);
			}
		}
	}
	
	/**
	 * Expects the paging cursor as parameter 0. Returns two results in this order: the GiftRecord
	 * list parsed from "list", then an HttpPageParam built from the same response.
	 */
	private static class GetRunner extends HttpRunner{

		@Override
		public void onEventRun(Event evt) throws Exception {
			String last = (String)evt.getParamAtIndex(0);
			
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("last", last);
			JSONObject jo = doPost("http://admin.giftshop.example/api/api.php?m=Shop&a=getreal", mapValues);
			evt.addReturnParam(JsonParseUtils.parseArrays(jo, "list", GiftRecord.class));
			evt.addReturnParam(new HttpPageParam(jo));
			// This line is reached only if the post and both parses complete without throwing.
			evt.setSuccess(true);
		}
		
	}
	
}
