/*
 * Binds HRMyHobby records into list rows that show a formatted title, time, score and order id,
 * with three buttons per row. getView inflates a row once, keeps its child views in a ViewHolder
 * stored as the row's tag, and on every bind rewrites the texts and re-tags the buttons with the
 * current record. Every button click lands in onClick, which passes the tagged record, the view id
 * and the view to the listener set through setOnChildViewClickListenr, so that listener tells the
 * buttons apart by id.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.HRMyHobby;
import com.garbenor.xiangyu.utils.DateFormatUtils;
import com.garbenor.xiangyu.utils.XHStringUtil;

public class HRMyHobbyAdapter extends SetBaseAdapter<HRMyHobby> implements OnClickListener{
	private Context context;
	/**
	 * Receives every button click from every row; while it is null, clicks are dropped.
	 */
	private OnChildViewClickListener mListener;
	
	public HRMyHobbyAdapter(Context context) {
		this.context = context;
	}
	
	public void setOnChildViewClickListenr(OnChildViewClickListener listener){
		mListener = listener;
	}

	class ViewHolder {
		TextView titleTextView;
		TextView timeTextView;
		TextView numberTextView;
		Button shareButton;
		Button merchantButton;
		Button mBtnlook;
		TextView mTvOrd ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hrmyhobby, null);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time);
			viewHolder.numberTextView = (TextView) convertView.findViewById(R.id.number);
			viewHolder.shareButton = (Button) convertView.findViewById(R.id.share);
			viewHolder.merchantButton = (Button) convertView.findViewById(R.id.merchant);
			viewHolder.shareButton.setOnClickListener(this);
			viewHolder.merchantButton.setOnClickListener(this);
			viewHolder.mBtnlook = (Button)convertView.findViewById(R.id.lookmerchant);
			viewHolder.mBtnlook.setOnClickListener(this);
			// This label is the same for every record, so it is set only when the row is first
			// inflated.
			viewHolder.mBtnlook.setText(R.string.historical_records);
			
			viewHolder.mTvOrd = (TextView)convertView.findViewById(R.id.tvOrd);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HRMyHobby record = (HRMyHobby) getItem(position);
		// Each value goes through XHStringUtil.NullToSpace before it fills its format string, and
		// the time is first converted by DateFormatUtils.getTime.
		viewHolder.titleTextView.setText(String.format(context.getString(R.string.format_myhobby_title), XHStringUtil.NullToSpace(record.getSname())));
		viewHolder.timeTextView.setText(String.format(context.getString(R.string.format_myhobby_time), XHStringUtil.NullToSpace(DateFormatUtils.getTime(record.getTime()))));
		viewHolder.numberTextView.setText(String.format(context.getString(R.string.format_myhobby_number), XHStringUtil.NullToSpace(record.getScore())));
		// Tags are reset on every bind because a recycled row still holds the tags of its earlier
		// position, and onClick reports the tag as the clicked record.
		viewHolder.shareButton.setTag(record);
		viewHolder.merchantButton.setTag(record);
		viewHolder.mBtnlook.setTag(record);
		
		viewHolder.mTvOrd.setText(getString(R.string.merchant_ordid,record.getOrderid()));
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}
	/**
	 * Any call through the varargs gets a non-null array, even an empty one when no argument is
	 * given, so in practice this formats the resource with the given arguments.
	 */
	protected String getString(int resId, Object ... formatArgs){
		return formatArgs != null ? context.getString(resId, formatArgs) : context.getString(resId);
	}
}
