/*
 * Binds gift-transaction rows into a list. getView inflates the row layout only when no recycled
 * view is given, caches its child views in a ViewHolder stored as the row's tag, and fills them
 * from the DealGift at that position. The mIsReceive flag, set through setIsReceive before the
 * list redraws, switches between two layouts: the received one shows the charm gain plus a
 * separate price line, and the sent one shows the gold cost with the price line hidden. Tapping an
 * avatar reads the DealGift stored on that avatar's tag and raises an event that opens
 * OtherHomePageActivity with the user's id.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.activity.OtherHomePageActivity;
import com.garbenor.xiangyu.model.DealGift;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DealGiftAdapter extends UrlImageAdapter<DealGift> implements View.OnClickListener{
	
	/**
	 * Defaults to received mode; a change only shows on rows bound after the flag is set.
	 */
	private boolean mIsReceive = true;
	
	/**
	 * One formatter is shared by every row of every instance, giving year-month-day and 24-hour
	 * time in the default locale.
	 */
	private static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	
	public void setIsReceive(boolean bIsReceive){
		mIsReceive = bIsReceive;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dealgift, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageViewAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
			viewHolder.mTextViewName = (TextView)convertView.findViewById(R.id.tvName);
			viewHolder.mTextViewGiftName = (TextView)convertView.findViewById(R.id.tvGiftName);
			viewHolder.mTextViewCharm = (TextView)convertView.findViewById(R.id.tvCharm);
			viewHolder.mTextViewTime = (TextView)convertView.findViewById(R.id.tvTime);
			viewHolder.mImageViewGift = (ImageView)convertView.findViewById(R.id.ivGift);
			viewHolder.mTextViewPrice = (TextView)convertView.findViewById(R.id.tvPrice);
			
			// The listener is attached once per inflated row and stays on recycled rows; onClick
			// finds the current item through the tag set on each bind.
			viewHolder.mImageViewAvatar.setOnClickListener(this);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		Context context = parent.getContext();
		DealGift dealGift = (DealGift) getItem(position);
		// Re-tagging on every bind keeps the avatar pointing at the item now shown, not the one
		// the recycled row first held.
		viewHolder.mImageViewAvatar.setTag(dealGift);
		setBitmap(viewHolder.mImageViewAvatar, dealGift.getUserPic(), R.drawable.avatar_user);
		viewHolder.mTextViewName.setText(dealGift.getUserName());
		viewHolder.mTextViewGiftName.setText(new StringBuilder(context.getString(R.string.gift))
				.append(": ").append(dealGift.getName()).toString());
		
		if (mIsReceive) {
			viewHolder.mTextViewCharm.setText(new StringBuilder(context.getString(R.string.charm))
					.append(": +").append(dealGift.getCharm()).toString());
			viewHolder.mTextViewPrice.setVisibility(View.VISIBLE);
			viewHolder.mTextViewPrice.setText(dealGift.getPrice());
		}else{
			viewHolder.mTextViewCharm.setText(new StringBuilder(context.getString(R.string.gold))
					.append(": ").append(dealGift.getPrice()).toString());
			// GONE rather than INVISIBLE, so the hidden price takes no space in sent mode.
			viewHolder.mTextViewPrice.setVisibility(View.GONE);
		}
		
		// The stored time is multiplied by 1000 as a long before formatting, so 90 becomes 90000
		// ms. Any exception clears the time text so a recycled row does not keep a stale value.
		try {
			// time is in seconds
			viewHolder.mTextViewTime.setText(new StringBuilder(context.getString(R.string.time))
					.append(": ").append(df.format(new Date(dealGift.getTime()*1000L))).toString());
		} catch (Exception e) {
			e.printStackTrace();
			viewHolder.mTextViewTime.setText(null);
		}
		// Unlike the avatar, the gift image names no fallback drawable.
		setBitmap(viewHolder.mImageViewGift, dealGift.getPic(), 0);
		return convertView;
	}
	
	private static class ViewHolder{
		public ImageView mImageViewAvatar,mImageViewGift;
		public TextView mTextViewName,mTextViewGiftName,mTextViewCharm,
			mTextViewTime,mTextViewPrice;
	}

	@Override
	protected String getUrl(int position) {
		return null;
	}

	@Override
	public void onClick(View v) {
		DealGift dealGift = (DealGift) v.getTag();
		if (dealGift != null) {
			Bundle bundle = new Bundle();
			bundle.putString("id", dealGift.getUserId());
			AndroidEventManager.getInstance().runEvent(
					XHEventCode.Launch_Activity_IN_GROUP,
					OtherHomePageActivity.class,bundle);
		}
	}

}
