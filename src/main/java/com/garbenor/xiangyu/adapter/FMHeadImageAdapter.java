/*
 * Feeds a horizontal strip of merchant head images. getView inflates each cell and caches its
 * views in a ViewHolder, hides position 0, and binds the FMMerchant's picture, name, badges and
 * distance. The head image carries its merchant as a tag. onClick forwards that merchant and the
 * clicked view to the OnChildViewClickListener given to setChildViewClickListener, if one has been
 * set. FMListViewGalleryitemAdapter fills this adapter with an empty merchant first, and that
 * merchant is the hidden position 0.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.FMMerchant;
import com.garbenor.xiangyu.utils.XHStringUtil;

import java.text.DecimalFormat;

public class FMHeadImageAdapter extends UrlImageAdapter<FMMerchant> implements View.OnClickListener{

	private Context context = null;

	/**
	 * Stays null until set; until then, taps on the head image do nothing.
	 */
	private OnChildViewClickListener childViewClickListener = null;
	
	public FMHeadImageAdapter(Context context) {
		this.context = context;
	}

	class ViewHolder {
		RoundAngleImageView headImageView;
		ImageView attestImageView;
		ImageView cheapImageView;
		ImageView groupImageView;
		ImageView cardImageView;
		TextView titleTextView;
		TextView distanceTextView;
	}

	public void setChildViewClickListener(OnChildViewClickListener childViewClickListener){
		this.childViewClickListener = childViewClickListener;
	}
	
	@Override
	protected String getUrl(int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_fmgalleryheadview, null);
			viewHolder.headImageView = (RoundAngleImageView) convertView.findViewById(R.id.head_iv);
			viewHolder.attestImageView = (ImageView) convertView.findViewById(R.id.attestimage);
			viewHolder.cheapImageView = (ImageView) convertView.findViewById(R.id.cheapimage);
			viewHolder.groupImageView = (ImageView) convertView.findViewById(R.id.groupimage);
			viewHolder.cardImageView = (ImageView) convertView.findViewById(R.id.cardimage);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.distanceTextView = (TextView) convertView.findViewById(R.id.distance);
			
			// Registered once per inflated cell; the tag set on each bind tells onClick which
			// merchant the tap belongs to.
			viewHolder.headImageView.setOnClickListener(this);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// the first item is a placeholder and stays hidden
		if(position==0){
			convertView.setVisibility(View.INVISIBLE);
		}else{
			// Recycled cells that once held position 0 must be made visible again, or later items
			// drawn into them would stay hidden.
			convertView.setVisibility(View.VISIBLE);
		}

		FMMerchant merchant = (FMMerchant) getItem(position);
		
		viewHolder.headImageView.setTag(merchant);
		viewHolder.headImageView.setBackgroundColor(0xffffffff);
		setBitmap(viewHolder.headImageView, merchant.getPic(), R.drawable.default_pic_126);
		
		if (merchant.getAuth() == 1) {
			viewHolder.attestImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.attestImageView.setVisibility(View.GONE);
		}

		if (merchant.getDiscount() == 1) {
			viewHolder.cheapImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.cheapImageView.setVisibility(View.GONE);
		}

		if (merchant.getGroup() == 1) {
			viewHolder.groupImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.groupImageView.setVisibility(View.GONE);
		}

		if (merchant.getCard() == 1) {
			viewHolder.cardImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.cardImageView.setVisibility(View.GONE);
		}

		viewHolder.titleTextView.setText(merchant.getName());

		// The distance is parsed only when XHStringUtil reports it non-empty. Above 1000 it is
		// divided by 1000 and shown in the km string with one decimal, so 2500 becomes "2.5". A
		// value of 1000 or less goes unchanged into the metre string.
		if (!XHStringUtil.isEmpty(merchant.getDistance(), false)) {
			long distance = Long.parseLong(merchant.getDistance());
			if (distance > 1000) {
				double f = distance / 1000.0;
				viewHolder.distanceTextView.setText(String.format(context.getString(R.string.merchant_distance_km),
												new DecimalFormat("#.0").format(f)));
			} else {
				viewHolder.distanceTextView.setText(String.format(context.getString(R.string.merchant_distance_m),distance));
			}
		} else {
			// Cleared so a recycled cell does not keep the previous merchant's distance.
			viewHolder.distanceTextView.setText("");
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Passes this adapter, the merchant, the view id and the view, so the listener can tell
		// which child of which adapter was tapped.
		FMMerchant merchant = (FMMerchant) v.getTag();
		if(childViewClickListener!=null){
			childViewClickListener.onChildViewClicked(this,merchant,v.getId(),v);
		}
	}
	
}
