/*
 * Shows physical gifts in a pull-to-refresh list, filtered by a gift type chosen from a hidden
 * grid of types. onCreate requests the type list, and the reply fills that grid with an "all"
 * entry (id "0") ahead of the fetched types. Picking a type stores its id in mType, restarts the
 * refresh and hides the grid. Tapping a gift does one of two things, chosen by whether an "id"
 * extra was given. Without one, a detail dialog offers receive, send and detail actions, which
 * onClick routes using the gift saved with setTag. With one, a confirmation pushes HTTP_BuyGift
 * for that user, and success closes the activity.
 */
package com.garbenor.xiangyu.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.GridAdapterWrapper;
import com.garbenor.core.SimplePullToRefreshActivity;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.view.ScrollBottomLoadListView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.adapter.GiftAdapter;
import com.garbenor.xiangyu.httprunner.HttpRunner;
import com.garbenor.xiangyu.model.Gift;
import com.garbenor.xiangyu.model.GiftType;
import com.garbenor.xiangyu.model.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhysicalActivity extends SimplePullToRefreshActivity<Gift> 
		implements OnChildViewClickListener,View.OnClickListener{
	
	/**
	 * Notified with the new type's display name each time a type is picked in the grid.
	 */
	public interface OnTypeChangeListener{
		public void onTypeChanged(String typeName);
	}
	
	/**
	 * Adapter for the type grid; it remembers one selected GiftType and highlights the cell whose
	 * item equals it.
	 */
	private static class GiftTypeAdapter extends SetBaseAdapter<GiftType>{
		private GiftType mSelectItem;
		
		public void setSelectItem(GiftType item){
			mSelectItem = item;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gifttype, null);
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			GiftType gt = (GiftType)getItem(position);
			// The cell's tag carries its GiftType, which onGridItemClicked reads to tell type
			// cells from other clicks.
			convertView.setTag(gt);
			if(gt.equals(mSelectItem)){
				convertView.setBackgroundResource(R.drawable.gift_category_selected);
			}else{
				// Recycled cells may still carry the highlight from an earlier row, so unselected
				// cells clear their background explicitly.
				convertView.setBackgroundDrawable(null);
			}
			tvName.setText(gt.getName());
			return convertView;
		}
		
	}
	
	/**
	 * Fetches the type list and returns it as a List of GiftType, one per element of the
	 * response's "list" array, in response order.
	 */
	private static class GetGiftTypeRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			JSONArray ja = doGet("http://api.server.example/api/api.php?m=Shop&a=realtype").getJSONArray("list");
			List<GiftType> gts = new ArrayList<GiftType>();
			for(int index = 0,length = ja.length();index < length;index++){
				gts.add(new GiftType(ja.getJSONObject(index)));
			}
			event.addReturnParam(gts);
			event.setSuccess(true);
		}
	}
	
	/**
	 * Expects parameter 0 to be the "last" paging cursor and parameter 1 the type id. It returns
	 * the parsed Gift list first and the HttpPageParam built from the same response second.
	 */
	private static class GetPhysicalRunner extends HttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String last = (String)event.getParamAtIndex(0);
			String type = (String)event.getParamAtIndex(1);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("last", last);
			mapValues.put("tid", type);
			JSONObject jo = doPost("http://api.server.example/api/api.php?m=Shop&a=real", mapValues);
			event.addReturnParam(JsonParseUtils.parseArrays(jo, "list", Gift.class));
			event.addReturnParam(new HttpPageParam(jo));
			event.setSuccess(true);
		}
	}
	
	private String mUserId;
	/**
	 * Starts as "0", the same id given to the "all" entry, so the first refresh is unfiltered.
	 */
	private String mType = "0";
	
	private ScrollBottomLoadListView mListViewType;
	
	private GiftTypeAdapter mTypeAdapter;
	private OnTypeChangeListener mListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mUserId = getIntent().getStringExtra("id");
		
		mListViewType = (ScrollBottomLoadListView)findViewById(R.id.lvType);
		mListViewType.setVisibility(View.GONE);
		mListViewType.hideBottomView();
		mTypeAdapter = new GiftTypeAdapter();
		// Wraps the type adapter in a grid of five cells per row, and this activity receives the
		// grid clicks.
		GridAdapterWrapper adapter = new GridAdapterWrapper(mTypeAdapter,5);
		adapter.setOnGridItemClickListener(this);
		adapter.setGridLayoutId(R.layout.adapter_physicalbg);
		mListViewType.setAdapter(adapter);
		
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetPhysicalType, new GetGiftTypeRunner());
		mEventManager.registerEventRunner(XHEventCode.HTTP_GetPhysical, new GetPhysicalRunner());
		
		// Only the type list is requested here; gifts are fetched through the refresh and
		// load-more callbacks.
		pushEvent(XHEventCode.HTTP_GetPhysicalType);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Refresh sends an empty cursor to get the first page, then the current type; the order
		// matches GetPhysicalRunner.
		pushEventRefresh(XHEventCode.HTTP_GetPhysical,"",mType);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// Load-more sends the cursor from mHttpPagination first and mType second, so the next page
		// stays within the selected type.
		pushEventLoad(XHEventCode.HTTP_GetPhysical, XHUtils.getHttpLast(mHttpPagination),mType);
	}

	@Override
	protected SetBaseAdapter<Gift> onCreateSetAdapter() {
		GiftAdapter adapter = new GiftAdapter();
		adapter.setIsPhysical(true);
		adapter.setOnChildViewClickListenr(this);
		return adapter;
	}
	
	public void setOnTypeChangeListener(OnTypeChangeListener listener){
		mListener = listener;
	}
	
	public void showTypeView(boolean bShow){
		if(bShow)
			mListViewType.setVisibility(View.VISIBLE);
		else
			mListViewType.setVisibility(View.GONE);
	}
	
	public boolean isTypeViewShowing(){
		return mListViewType.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void onGridItemClicked(View v, int position) {
		Object tag = v.getTag();
		// Only type cells carry a GiftType tag; any other grid click is passed to the superclass.
		if(tag != null && tag instanceof GiftType){
			GiftType gt = (GiftType) tag;
			// mType is assigned before the refresh starts, so the request it triggers carries the
			// new type id.
			mType = gt.getId();
			mRefreshView.setRefreshing();
			mTypeAdapter.setSelectItem(gt);
			showTypeView(false);
			if(mListener != null){
				mListener.onTypeChanged(gt.getName());
			}
		}else{
			super.onGridItemClicked(v, position);
		}
	}
	
	private Dialog mDialog;
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item,
			int viewId, View v) {
		final Gift g = (Gift)item;
		// With no target user id in the intent, a tap opens the detail dialog; with one, it offers
		// to buy the gift for that user.
		if(TextUtils.isEmpty(mUserId)){
			Dialog d = new Dialog(getParent(),R.style.dialog);
			d.setContentView(R.layout.dialog_physical_detail);
			d.findViewById(R.id.btnClose).setOnClickListener(this);
			d.findViewById(R.id.btnReceive).setOnClickListener(this);
			d.findViewById(R.id.btnDetail).setOnClickListener(this);
			d.findViewById(R.id.btnSend).setOnClickListener(this);
			ImageView iv = (ImageView)d.findViewById(R.id.ivPic);
			TextView tvName = (TextView)d.findViewById(R.id.tvName);
			TextView tvScore = (TextView)d.findViewById(R.id.tvScore);
			TextView tvCharm = (TextView)d.findViewById(R.id.tvCharm);
			
			XApplication.setBitmapEx(iv, g.getPic(), 0);
			tvName.setText(g.getName());
			tvScore.setText(getString(R.string.price_with_colon)+g.getScore());
			tvCharm.setText(getString(R.string.charm_with_colon)+g.getCharm());
			
			d.show();
			mDialog = d;
			// The tapped gift is kept with setTag so that onClick can still find it after the
			// dialog is gone.
			setTag(g);
		}else{
			showYesNoDialog(R.string.yes, R.string.no,R.string.toast_send_gift, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						// HTTP_BuyGift receives the target user id, the gift id, the fixed value
						// "3" and the Gift itself.
						pushEvent(XHEventCode.HTTP_BuyGift, mUserId,g.getId(),"3",g);
					}
				}
			});
		}
	}
	
	@Override
	protected void onHandleStringIdException(StringIdException e) {
		// A "gold not enough" error gets a dialog whose positive button opens ScoreRuleActivity;
		// every other string-id error goes to the superclass.
		if(e.getStringId() == R.string.toast_gold_not_enough){
			showYesNoDialog(R.string.how_get_score,R.string.cancel,R.string.toast_gold_not_enough, 
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, ScoreRuleActivity.class);
					}
				}
			});
		}else{
			super.onHandleStringIdException(e);
		}
	}
	
	@Override
	protected Context getDialogContext() {
		// Dialogs use the parent activity's context, the same one the gift detail dialog is built
		// on.
		return getParent();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any button, close included, first cancels the detail dialog; btnClose does nothing more
		// because it matches none of the ids below.
		if(mDialog != null){
			mDialog.cancel();
			mDialog = null;
		}
		final Object tag =  getTag();
		if(tag != null && tag instanceof Gift){
			Gift g = (Gift)tag;
			if(id == R.id.btnReceive){
				Bundle b = new Bundle();
				b.putSerializable("gift", g);
				// GiftSignActivity gets the gift with type "1", while the send branch passes type
				// "2" to GiftChooseFriendActivity.
				b.putString("type", "1");
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GiftSignActivity.class,b);
			}else if(id == R.id.btnSend){
				Bundle b = new Bundle();
				b.putSerializable("gift", g);
				b.putString("type", "2");
				mEventManager.runEvent(XHEventCode.Launch_Activity_IN_GROUP, GiftChooseFriendActivity.class,b);
			}else if(id == R.id.btnDetail){
				XHUtils.launchIDActivity(g.getId(), GiftDetailActivity.class);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == XHEventCode.HTTP_GetPhysicalType){
			if(event.isSuccess()){
				List<GiftType> types = (List<GiftType>)event.getReturnParamAtIndex(0);
				mTypeAdapter.clear();
				// The synthetic "all" entry is inserted ahead of the fetched types and selected,
				// so the grid shows the unfiltered state after every reload.
				GiftType itemGiftType = new GiftType("0",getString(R.string.all));
				mTypeAdapter.addItem(itemGiftType);
				mTypeAdapter.addAllItem(types);
				mTypeAdapter.setSelectItem(itemGiftType);
			}
		}else if(code == XHEventCode.HTTP_BuyGift){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_send_success);
				// A successful purchase shows a toast and closes this activity.
				finish();
			}
		}
	}
}
