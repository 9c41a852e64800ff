/*
 * Lists MyFriend entries in the adapter_attention layout, with a special row for the entry whose
 * id is "admin", which shows a fixed avatar and name and no distance, status or line. showRemove
 * toggles a remove view on every row. Clicks on the avatar and the remove view reach onClick,
 * which reads the item from the view tag set in getView and hands it to up to two listeners.
 */
package com.garbenor.xiangyu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.model.MyFriend;

public class MyFriendAdapter extends UrlImageAdapter<MyFriend> implements View.OnClickListener{
	
	/**
	 * Applies to every row; showRemove calls notifyDataSetChanged so visible rows are rebound.
	 */
	private boolean mShowRemove;
	private OnChildViewClickListener mListener;
	
	public void showRemove(boolean bShow){
		mShowRemove = bShow;
		notifyDataSetChanged();
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener listener){
		mListener = listener;
	}
	
	@Override
	protected String getUrl(int position) {
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_attention, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
			viewHolder.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.mTextViewSign = (TextView) convertView.findViewById(R.id.tvSign);
			viewHolder.mTextViewTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.mTextViewDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			viewHolder.mTextViewStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			viewHolder.mViewLine = convertView.findViewById(R.id.tvLine);
			viewHolder.mViewRemove = convertView.findViewById(R.id.tvRemove);
			// The adapter itself handles clicks for both views; the listeners are attached once,
			// when the row is inflated.
			viewHolder.mImageViewAvatar.setOnClickListener(this);
			viewHolder.mViewRemove.setOnClickListener(this);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyFriend fans = (MyFriend) getItem(position);
		
		// Calling equals on the literal avoids a NullPointerException when the id is null.
		if("admin".equals(fans.getId())){
			viewHolder.mImageViewAvatar.setImageResource(R.drawable.default_mishu_100);
			viewHolder.mTextViewName.setText(R.string.admin_name);
			viewHolder.mTextViewDistance.setText(null);
			viewHolder.mTextViewStatus.setText(null);
			viewHolder.mViewLine.setVisibility(View.GONE);
		}else{
			// Regular rows set the line visible again, because a recycled view may come from an
			// admin row that hid it.
			setBitmap(viewHolder.mImageViewAvatar, fans.getPic(), R.drawable.avatar_user);
			viewHolder.mTextViewName.setText(fans.getName());
			viewHolder.mTextViewDistance.setText(XHUtils.getDistanceShow(fans.getDistance()));
			viewHolder.mTextViewStatus.setText(XHUtils.getOnlineStatusShow(fans.getLastOnlineTime()));
			viewHolder.mViewLine.setVisibility(View.VISIBLE);
		}
		
		
		if(mShowRemove){
			viewHolder.mViewRemove.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mViewRemove.setVisibility(View.GONE);
		}
		viewHolder.mTextViewSign.setText(fans.getSign());

		viewHolder.mTextViewName.requestLayout();
		
		// The tags are set on every bind, so clicks on recycled views report the current item.
		viewHolder.mImageViewAvatar.setTag(fans);
		viewHolder.mViewRemove.setTag(fans);
		return convertView;
	}
	
	private static class ViewHolder{
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewSign;
		public TextView mTextViewTime;
		public TextView mTextViewDistance;
		public TextView mTextViewStatus;
		public View mViewLine;
		public View mViewRemove;
	}

	@Override
	public void onClick(View v) {
		// onHeadViewClicked receives avatar clicks only. mListener receives clicks from both views
		// and is given the view id to tell the two apart.
		if(onHeadViewClicked!=null && v.getId() == R.id.ivAvatar){
			onHeadViewClicked.headViewClicked((MyFriend)v.getTag());
		}
		if(mListener != null){
			// Passes the tagged item, the clicked view's id and the view, so the listener can tell
			// an avatar click from a remove click.
			mListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}
	
	private onHeadViewClicked onHeadViewClicked;
	public interface onHeadViewClicked{
		public void headViewClicked(MyFriend f);
	}
	/**
	 * Holds a single callback; a later call replaces the earlier one.
	 */
	public void setmHeadViewClicked(onHeadViewClicked mHeadViewClicked) {
		this.onHeadViewClicked = mHeadViewClicked;
	}
}
