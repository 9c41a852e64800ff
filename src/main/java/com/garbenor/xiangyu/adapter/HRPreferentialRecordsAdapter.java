/*
 * Binds HRPreferentialRecord items into list rows that show a formatted name, time, people count
 * and order id. getView inflates a row once, keeps its child views in a ViewHolder stored as the
 * row tag, and on each bind fills the texts and switches the row between two looks by record type.
 * Clicks on the share button, the merchant button and the name area all go through onClick, which
 * passes the record tagged on the clicked view, the view id and the view itself to the listener
 * from setOnChildViewClickListenr.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.HRPreferentialRecord;
import com.garbenor.xiangyu.utils.DateFormatUtils;
import com.garbenor.xiangyu.utils.XHStringUtil;

public class HRPreferentialRecordsAdapter extends SetBaseAdapter<HRPreferentialRecord> implements OnClickListener{
	private Context context;
	/**
	 * Target of all row clicks; when it is null, clicks are ignored.
	 */
	private OnChildViewClickListener mListener;

	public HRPreferentialRecordsAdapter(Context context) {
		this.context = context;
	}
	
	public void setOnChildViewClickListenr(OnChildViewClickListener listener){
		mListener = listener;
	}

	class ViewHolder {
		TextView titleTextView;
		TextView timeTextView;
		TextView numberTextView;
		ImageView groupImageView;
		
		TextView comefromTextView;
		/**
		 * Clickable area that holds the source name; it is shown and re-tagged only for type 2
		 * records.
		 */
		LinearLayout nameLayout;
		Button shareButton;
		Button merchantButton;
		TextView mTvOrd ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hrpreferentialrecords, null);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.groupImageView = (ImageView) convertView.findViewById(R.id.groupimage);
			
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time);
			viewHolder.numberTextView = (TextView) convertView.findViewById(R.id.number);
			viewHolder.shareButton = (Button) convertView.findViewById(R.id.share);
			viewHolder.merchantButton = (Button) convertView.findViewById(R.id.merchant);
			
			viewHolder.nameLayout = (LinearLayout)convertView.findViewById(R.id.namelayout);
			viewHolder.comefromTextView = (TextView)convertView.findViewById(R.id.comefrom);
			
			viewHolder.shareButton.setOnClickListener(this);
			viewHolder.merchantButton.setOnClickListener(this);
			// The name area shares the adapter's click handler with the two buttons, so the
			// listener must tell it apart by view id.
			viewHolder.nameLayout.setOnClickListener(this);
			
			viewHolder.mTvOrd  = (TextView) convertView.findViewById(R.id.tvOrd);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HRPreferentialRecord record = (HRPreferentialRecord) getItem(position);
		viewHolder.titleTextView.setText(String.format(context.getString(R.string.format_preferential_title), XHStringUtil.NullToSpace(record.getName())));
		viewHolder.timeTextView.setText(String.format(context.getString(R.string.format_preferential_time), XHStringUtil.NullToSpace(DateFormatUtils.getTime(record.getTime()))));
		viewHolder.numberTextView.setText(String.format(context.getString(R.string.format_preferential_number), XHStringUtil.NullToSpace(record.getPeople())));
		// Type 2 records come from a group and show the source name
		if (record.getType() == 2) {
			viewHolder.groupImageView.setVisibility(View.VISIBLE);
			viewHolder.nameLayout.setVisibility(View.VISIBLE);
			viewHolder.comefromTextView.setText(String.format(context.getString(R.string.format_preferential_comefrom), XHStringUtil.NullToSpace(record.getSname())));
			viewHolder.nameLayout.setTag(record);
			viewHolder.merchantButton.setText(R.string.into_discussion);
		} else {
			// Hiding the group parts and restoring the merchant label here is needed because a
			// recycled row may still show the group icon, source name and discussion label of a
			// type 2 record it displayed before.
			viewHolder.groupImageView.setVisibility(View.GONE);
			viewHolder.nameLayout.setVisibility(View.GONE);
			viewHolder.merchantButton.setText(R.string.see_merchant);
		}
		// Both buttons are re-tagged on every bind, so onClick reports the record now shown and
		// not one from an earlier position of a recycled row.
		viewHolder.shareButton.setTag(record);
		viewHolder.merchantButton.setTag(record);
		// Same formatting path as the other strings in this row: the order id is passed as the
		// single argument to merchant_ordid through the local getString.
		viewHolder.mTvOrd.setText(getString(R.string.merchant_ordid, record.getOrderid()));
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
