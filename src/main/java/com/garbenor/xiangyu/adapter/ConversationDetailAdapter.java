/*
 * Extends the recent chat list with an edit mode that shows a delete button on each row. For chats
 * with activity type 1, it also shows a distance and online-status line fetched from the server.
 * When a row binds, setStatus records a weak reference to its holder under the chat id. It then
 * either shows the cached UserStatus or pushes an HTTP_GetUserStatus event, which
 * GetUserStatusRunner serves by posting the uid and parsing the first list entry. onEventRunEnd
 * caches the result and updates the holder only if the holder still shows that chat.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.im.RecentChat;
import com.garbenor.im.ui.simpleimpl.AbsBaseAdapter;
import com.garbenor.im.ui.simpleimpl.RecentChatAdapter;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.httprunner.HttpRunner;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationDetailAdapter extends RecentChatAdapter implements EventManager.OnEventListener{
	
	public static class UserStatus extends IDObject{

		private static final long serialVersionUID = 1L;
		
		private long distance;
		private long online;
		private String sign;
		private String sid;
		
		/**
		 * The uid becomes the IDObject id, and the object is then passed to JsonParseUtils.parse
		 * with the same JSON.
		 */
		public UserStatus(JSONObject jo) throws JSONException{
			super(jo.getString("uid"));
			
			JsonParseUtils.parse(jo, this);
		}
		
		public long getDistance(){
			return distance;
		}
		
		public long getOnline(){
			return online;
		}
		
		public String getSign(){
			return sign;
		}
		
		public String getSid(){
			return sid;
		}
	}
	
	private static class GetUserStatusRunner extends HttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			// The only parameter is the uid pushed by setStatus.
			String uid = (String)event.getParamAtIndex(0);
			HashMap<String, String> mapValues = new HashMap<String, String>();
			mapValues.put("uid", uid);
			
			JSONObject jo = doPost("http://admin.service.example/api/api.php?m=Chat&a=chat", mapValues);			
			JSONArray ja = jo.getJSONArray("list");			 
			
			// Only the first list element is used. An empty list makes getJSONObject throw, so the
			// event never reaches setSuccess(true).
			UserStatus us = new UserStatus(ja.getJSONObject(0));
			event.addReturnParam(us);
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Maps each chat id to the holder last bound for it. The references are weak, so the map does
	 * not keep discarded holders alive.
	 */
	private HashMap<String, WeakReference<DetailViewHolder>> mMapIdToHolder = new HashMap<String, WeakReference<DetailViewHolder>>();
	/**
	 * Status cache keyed by id. onEventRunEnd fills it, and setStatus and getUserStatus read it.
	 */
	private HashMap<String, UserStatus> mMapIdToUserStatus = new HashMap<String, ConversationDetailAdapter.UserStatus>();
	
	private boolean mIsEdit;
	
	public ConversationDetailAdapter(Context context) {
		super(context);
		
		// Each adapter instance registers a runner for HTTP_GetUserStatus when constructed.
		AndroidEventManager.getInstance().registerEventRunner(XHEventCode.HTTP_GetUserStatus, new GetUserStatusRunner());
	}
	
	public void setIsEdit(boolean bEdit){
		mIsEdit = bEdit;
		notifyDataSetChanged();
	}
	
	public boolean isEdit(){
		return mIsEdit;
	}

	@Override
	protected AbsBaseAdapter.ViewHolder onCreateViewHolder() {
		return new DetailViewHolder();
	}

	@Override
	protected void onSetViewHolder(AbsBaseAdapter.ViewHolder viewHolder, View convertView) {
		super.onSetViewHolder(viewHolder, convertView);
		
		DetailViewHolder holder = (DetailViewHolder) viewHolder;
		holder.mTextViewDistance = (TextView) convertView.findViewById(R.id.tvDistance);
		holder.mTextViewStatus = (TextView) convertView.findViewById(R.id.tvStatus);
		holder.mViewDelete = convertView.findViewById(R.id.btnDelete);
		// The delete button's tag, set in onUpdateView, tells the click handler which chat the row
		// shows.
		holder.mViewDelete.setOnClickListener(this);
	}

	@Override
	protected void onUpdateView(AbsBaseAdapter.ViewHolder viewHolder, Object item, int position) {
		super.onUpdateView(viewHolder, item, position);
		
		RecentChat rc = (RecentChat) item;
		DetailViewHolder holder = (DetailViewHolder) viewHolder;
		
		// The tag also records the row's current chat, which onEventRunEnd checks before updating.
		holder.mViewDelete.setTag(rc);
		if(mIsEdit){
			holder.mViewDelete.setVisibility(View.VISIBLE);
		}else{
			holder.mViewDelete.setVisibility(View.GONE);
		}
		
		if(rc.getActivityType() == 1){
			setStatus(rc.getId(), holder);
		}else{
			// Other chat types drop any holder mapping for their id. They also clear both texts,
			// which a recycled row may still hold from a previous binding.
			mMapIdToHolder.remove(rc.getId());
			holder.mTextViewDistance.setText(null);
			holder.mTextViewStatus.setText(null);
		}
		
		holder.mTextViewName.requestLayout();
	}
	
	protected void setStatus(String id,DetailViewHolder holder){
		mMapIdToHolder.put(id, new WeakReference<ConversationDetailAdapter.DetailViewHolder>(holder));
		
		UserStatus us = mMapIdToUserStatus.get(id);
		// With no cached status, the texts are cleared first so a recycled row shows nothing until
		// the result arrives.
		if(us == null){
			holder.mTextViewDistance.setText(null);
			holder.mTextViewStatus.setText(null);
			
			// Skips pushing a request when one for this id is already running. For example,
			// several quick rebinds of the same chat trigger a single request.
			if(!AndroidEventManager.getInstance().isEventRunning(XHEventCode.HTTP_GetUserStatus, id)){
				AndroidEventManager.getInstance().pushEventEx(XHEventCode.HTTP_GetUserStatus, this, id);
			}
		}else{
			updateStatus(us, holder);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess()){
			UserStatus us = (UserStatus) event.getReturnParamAtIndex(0);
			mMapIdToUserStatus.put(us.getId(), us);
			
			WeakReference<DetailViewHolder> wr = mMapIdToHolder.get(us.getId());
			DetailViewHolder holder = (wr == null) ? null:wr.get();
			Object tag = (holder == null) ? null : holder.mViewDelete.getTag();
			// A recycled holder may now show another chat, so it is updated only if its tagged
			// chat id matches the fetched status.
			if(tag instanceof RecentChat && us.getId().equals(((RecentChat) tag).getId())){
				updateStatus(us, holder);
			}
		}
	}
	
	protected void updateStatus(UserStatus us,DetailViewHolder holder){
		holder.mTextViewDistance.setText(XHUtils.getDistanceShow(us.getDistance()));
		holder.mTextViewStatus.setText("|  " + XHUtils.getOnlineStatusShow(us.getOnline()));
	}
	
	public UserStatus getUserStatus(String imUser){
		return mMapIdToUserStatus.get(imUser);
	}

    private static class DetailViewHolder extends RcViewHolder{
		
		public TextView mTextViewDistance;
		public TextView mTextViewStatus;
		public View mViewDelete;
	}

}
