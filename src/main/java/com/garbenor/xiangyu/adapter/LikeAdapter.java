/*
 * Builds list rows for Like entries, each with a header line made of a prefix, the store name and
 * an action label, plus a time; entries that are not sign-ins also get a rating bar, a per-capita
 * price and info text. getView reuses recycled rows through a ViewHolder whose fields
 * FinalActivity.initInjectedView fills from the @ViewInject ids, then rebinds the row from the
 * item at that position. The mIsSelf flag, fixed in the constructor, picks which prefix string
 * starts the line.
 */
package com.garbenor.xiangyu.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.Like;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class LikeAdapter extends SetBaseAdapter<Like>{
	
	/**
	 * Chooses R.string.mine over R.string.ta_zai as the prefix; it is set only in the constructor
	 * and has no setter.
	 */
	private boolean mIsSelf;
	
	public LikeAdapter(boolean bSelf){
		mIsSelf = bSelf;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_like, null);
			viewHolder = new ViewHolder();
			FinalActivity.initInjectedView(viewHolder, convertView);
			
			// Max 100 pairs with the star times 10 progress below, so a star of 3.5 gives progress
			// 35 of 100; it is set once on inflation because the max stays on the recycled bar.
			viewHolder.mRatingBar.setMax(100);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Like l = (Like) getItem(position);
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if(mIsSelf){
			ssb.append(XApplication.getApplication().getString(R.string.mine));
		}else{
			ssb.append(XApplication.getApplication().getString(R.string.ta_zai));
		}
		// The span covers only the prefix appended so far, from 0 to its current length; with
		// SPAN_EXCLUSIVE_EXCLUSIVE, text appended later at the end (spaces, store) stays outside
		// it.
		ssb.setSpan(new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(R.color.normal_black)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append("  ");
		if(l.getStore() != null){
			ssb.append(l.getStore());
		}
		ssb.append("  ");
		
		// Remembers where the action label begins, so the second span colours only that label and
		// not the store name.
		int start = ssb.length();
		// Sign-in entries hide the rating area and info text and use the registration label and
		// the get icon.
		if(l.getType() == Like.TYPE_SIGN){
			viewHolder.mViewStar.setVisibility(View.GONE);
			viewHolder.mTextViewInfo.setVisibility(View.GONE);
			ssb.append(XApplication.getApplication().getString(R.string.registration));
			viewHolder.mImageViewType.setImageResource(R.drawable.icon_trend_get);
		}else{
			viewHolder.mViewStar.setVisibility(View.VISIBLE);
			viewHolder.mTextViewInfo.setVisibility(View.VISIBLE);
			
			ssb.append(XApplication.getApplication().getString(R.string.comments));
			
			// The cast truncates, so a star of 4.25 gives 42.5 and then progress 42.
			viewHolder.mRatingBar.setProgress((int) (l.getStar() * 10));
			// A null or empty price clears the text, so a recycled row does not keep the previous
			// item's price.
			if(TextUtils.isEmpty(l.getPrice())){
				viewHolder.mTextViewPrice.setText(null);
			}else{
				viewHolder.mTextViewPrice.setText(new StringBuilder().append(XApplication.getApplication().getString(R.string.per_capita))
						.append(l.getPrice()).append(XApplication.getApplication().getString(R.string.money_unit)).toString());
			}
			viewHolder.mImageViewType.setImageResource(R.drawable.icon_trend_comment);
			
			viewHolder.mTextViewInfo.setText(l.getInfo());
		}
		ssb.setSpan(new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(R.color.normal_black)), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.mTextViewName.setText(ssb);
		
		viewHolder.mTextViewTime.setText(l.getShowTime());
		return convertView;
	}
	
	/**
	 * Each injected id must exist in the adapter_like layout for initInjectedView to fill the
	 * matching field.
	 */
	private static class ViewHolder{
		
		@ViewInject(id = R.id.rb)
		public RatingBar mRatingBar;
		@ViewInject(id = R.id.tvInfo)
		public TextView mTextViewInfo;
		@ViewInject(id = R.id.tvName)
		public TextView mTextViewName;
		@ViewInject(id = R.id.tvPrice)
		public TextView mTextViewPrice;
		@ViewInject(id = R.id.tvTime)
		public TextView mTextViewTime;
		@ViewInject(id = R.id.ivType)
		public ImageView mImageViewType;
		@ViewInject(id = R.id.viewStar)
		public View mViewStar;
	}

}
