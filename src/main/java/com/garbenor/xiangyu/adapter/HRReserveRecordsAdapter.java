/*
 * Binds HRReserveRecord items into list rows that show a formatted title, time, people count and
 * order id, with a share button and a merchant button. getView inflates a row once, caches its
 * child views in a ViewHolder kept as the row tag, and on every bind refreshes the texts and
 * re-tags both buttons with the current record. Both buttons report to onClick, which forwards the
 * record, the view id and the view to the listener from setOnChildViewClickListenr.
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
import com.garbenor.xiangyu.model.HRReserveRecord;
import com.garbenor.xiangyu.utils.DateFormatUtils;
import com.garbenor.xiangyu.utils.XHStringUtil;

public class HRReserveRecordsAdapter extends SetBaseAdapter<HRReserveRecord> implements OnClickListener{
	private Context context;
	/**
	 * Receives all button clicks; they are dropped while it is null.
	 */
	private OnChildViewClickListener mListener;
	public HRReserveRecordsAdapter(Context context) {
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
		TextView mTvOrd ;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hrreserverecords, null);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time);
			viewHolder.numberTextView = (TextView) convertView.findViewById(R.id.number);
			viewHolder.shareButton = (Button) convertView.findViewById(R.id.share);
			viewHolder.merchantButton = (Button) convertView.findViewById(R.id.merchant);
			viewHolder.shareButton.setOnClickListener(this);
			viewHolder.merchantButton.setOnClickListener(this);
			// The merchant button shows historical_records on every row, so its label is set once
			// at inflation and never rebound.
			viewHolder.merchantButton.setText(R.string.historical_records);
			viewHolder.mTvOrd = (TextView)convertView.findViewById(R.id.tvOrd);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HRReserveRecord record = (HRReserveRecord) getItem(position);
		// Null fields go through XHStringUtil.NullToSpace before filling the format strings, and
		// the time is converted by DateFormatUtils.getTime first.
		viewHolder.titleTextView.setText(String.format(context.getString(R.string.format_title), XHStringUtil.NullToSpace(record.getSname())));
		viewHolder.timeTextView.setText(String.format(context.getString(R.string.format_time), XHStringUtil.NullToSpace(DateFormatUtils.getTime(record.getTime()))));
		viewHolder.numberTextView.setText(String.format(context.getString(R.string.format_number), XHStringUtil.NullToSpace(record.getPeople())));
		
		// Tags are refreshed on every bind because recycled rows keep the tags of their earlier
		// positions, and onClick hands on the tag as the clicked record.
		viewHolder.shareButton.setTag(record);
		viewHolder.merchantButton.setTag(record);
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
