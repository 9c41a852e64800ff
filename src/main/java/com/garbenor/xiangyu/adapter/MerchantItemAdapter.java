/*
 * Renders MerchantItem rows in the adapter_customer layout: avatar, name, an age tag whose
 * background follows sex, distance, online status, sign and a time line. The time text depends on
 * two settings: mTextId, a string resource appended as a suffix, and mDateFormat, which formats
 * the item's time field as seconds. Avatar clicks open the item's home page only on rows inflated
 * while mHeadJumpHomepage was true, since the listener is attached only at inflation and the item
 * travels in the avatar's tag.
 */
package com.garbenor.xiangyu.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.XHUtils;
import com.garbenor.xiangyu.model.MerchantItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MerchantItemAdapter extends SetBaseAdapter<MerchantItem> implements View.OnClickListener{
	/**
	 * Optional; when set, it takes precedence over the item's mTimeShow text.
	 */
	private SimpleDateFormat mDateFormat;
	/**
	 * A value of 0 means no suffix is added.
	 */
	private int mTextId;
	/**
	 * Must be set before rows are inflated to attach avatar listeners; turning it off later still
	 * disables clicks, because onClick checks it again.
	 */
	private boolean mHeadJumpHomepage;
	public MerchantItemAdapter(int timeTypeTextId){
		mTextId = timeTypeTextId;
	}
	
	public void setDateFormat(SimpleDateFormat df){
		mDateFormat = df;
	}
	
	public void setHeadJumpHomepage(boolean bJump){
		mHeadJumpHomepage = bJump;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_customer, null);
			viewHolder = new ViewHolder();
			FinalActivity.initInjectedView(viewHolder, convertView);
			
			if(mHeadJumpHomepage){
				viewHolder.mImageViewAvatar.setOnClickListener(this);
			}
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MerchantItem c = (MerchantItem) getItem(position);
		// The tag is rebound on each call, so a click on a recycled avatar refers to the current
		// item.
		viewHolder.mImageViewAvatar.setTag(c);
		XApplication.setBitmapEx(viewHolder.mImageViewAvatar, c.getPicUrl(), R.drawable.avatar_user);
		viewHolder.mTextViewName.setText(c.getName());
		viewHolder.mTextViewAgeAndSex.setText(c.age);
		// Any sex value other than Sex.FEMALE, including null, gets the male tag background.
		if(Sex.FEMALE.equals(c.getSex())){
			viewHolder.mTextViewAgeAndSex.setBackgroundResource(R.drawable.contast_tag_girl);
		}else{
			viewHolder.mTextViewAgeAndSex.setBackgroundResource(R.drawable.contast_tag_man);
		}
		viewHolder.mTextViewDistance.setText(XHUtils.getDistanceShow(c.distance));
		
		viewHolder.mTextViewStatus.setText(XHUtils.getOnlineStatusShow(c.online));
		
		viewHolder.mTextViewContent.setText(c.sign);
		// Both time branches multiply the seconds by 1000L; the long literal keeps the millisecond
		// product from overflowing int.
		if(mTextId != 0){
			if(mDateFormat != null){
				viewHolder.mTextViewTime.setText(new StringBuilder()
					.append(mDateFormat.format(new Date(c.time * 1000L)))
					.append(parent.getContext().getString(mTextId)).toString());
			}else if(!TextUtils.isEmpty(c.mTimeShow)){
				viewHolder.mTextViewTime.setText(new StringBuilder()
					.append(c.mTimeShow)
					.append(parent.getContext().getString(mTextId)).toString());
			}else{
				// setText(int) treats mTextId as a resource id, so only the suffix string is
				// shown.
				viewHolder.mTextViewTime.setText(mTextId);
			}
		}else if(mDateFormat != null){
			viewHolder.mTextViewTime.setText(mDateFormat.format(new Date(c.time * 1000L)));
		}else if(!TextUtils.isEmpty(c.mTimeShow)){
			viewHolder.mTextViewTime.setText(c.mTimeShow);
		}else{
			// Clears text left on a recycled row when no time is known.
			viewHolder.mTextViewTime.setText(null);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivAvatar && mHeadJumpHomepage){
			MerchantItem m = (MerchantItem) v.getTag();
			XHUtils.launchHomePage(m);
		}
	}
	
	private static class ViewHolder{
		@ViewInject(id = R.id.tvContent)
		TextView mTextViewContent;
		@ViewInject(id = R.id.tvDistance)
		TextView mTextViewDistance;
		@ViewInject(id = R.id.tvTime)
		TextView mTextViewTime;
		@ViewInject(id = R.id.tvStatus)
		TextView mTextViewStatus;
		@ViewInject(id = R.id.ivAvatar)
		ImageView mImageViewAvatar;
		@ViewInject(id = R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id = R.id.tvAgeAndSex)
		TextView mTextViewAgeAndSex;
	}

}
