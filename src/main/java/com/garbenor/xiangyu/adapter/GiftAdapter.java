/*
 * Lays out a gift list as rows of four, drawing each gift's picture, name, price and charm into
 * fixed slots of one row layout. The count of rows comes from the gift list size rounded up, and
 * getView maps a row position to four consecutive gifts, filling the first slot itself and the
 * other three through updateUI. Each slot view carries its Gift as a tag, so the shared onClick
 * can hand the tapped gift to the registered OnChildViewClickListener. Both setters should be
 * called before the list first asks for views.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.Gift;

public class GiftAdapter extends SetBaseAdapter<Gift> implements OnClickListener{

	/**
	 * Read only when a row view is first inflated, so rows already built keep the background they
	 * were created with; set it before the list is shown.
	 */
	private boolean mIsPhysical;
	/**
	 * Receives taps on filled slots; while null, taps are dropped in onClick.
	 */
	private OnChildViewClickListener mListener;
	
	public void setOnChildViewClickListenr(OnChildViewClickListener listener){
		mListener = listener;
	}
	public void setIsPhysical(boolean isPhysical){
		mIsPhysical = isPhysical;
	}

	// Each row shows four gifts
	public int getCount() {
		int count = super.getCount();
		// Rounds up to whole rows: 9 gifts give 9 / 4 = 2 plus 1 for the remainder, so 3 rows; 8
		// gifts give exactly 2; an empty list gives 0.
		return count / 4 + (count % 4 > 0 ? 1 : 0);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Context c = parent.getContext();
		ViewHolder holder;
		// The holder caches every slot lookup so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(c).inflate(R.layout.adapter_gift, null);
			holder = new ViewHolder();

			holder.mImageViewGift1 = (ImageView) convertView.findViewById(R.id.ivGift1);
			holder.mTextViewName1 = (TextView) convertView.findViewById(R.id.tvName1);
			holder.mTextViewCharm1 = (TextView) convertView.findViewById(R.id.tvCharm1);
			holder.mTextViewPrice1 = (TextView) convertView.findViewById(R.id.tvPrice1);
			
			holder.mImageViewGift2 = (ImageView) convertView.findViewById(R.id.ivGift2);
			holder.mTextViewName2 = (TextView) convertView.findViewById(R.id.tvName2);
			holder.mTextViewCharm2 = (TextView) convertView.findViewById(R.id.tvCharm2);
			holder.mTextViewPrice2 = (TextView) convertView.findViewById(R.id.tvPrice2);
			
			holder.mImageViewGift3 = (ImageView) convertView.findViewById(R.id.ivGift3);
			holder.mTextViewName3 = (TextView) convertView.findViewById(R.id.tvName3);
			holder.mTextViewCharm3 = (TextView) convertView.findViewById(R.id.tvCharm3);
			holder.mTextViewPrice3 = (TextView) convertView.findViewById(R.id.tvPrice3);
			
			holder.mImageViewGift4 = (ImageView) convertView.findViewById(R.id.ivGift4);
			holder.mTextViewName4 = (TextView) convertView.findViewById(R.id.tvName4);
			holder.mTextViewCharm4 = (TextView) convertView.findViewById(R.id.tvCharm4);
			holder.mTextViewPrice4 = (TextView) convertView.findViewById(R.id.tvPrice4);
			
			if(mIsPhysical){
				holder.mImageViewGift1.setBackgroundResource(R.drawable.store_item_goods);
				holder.mImageViewGift2.setBackgroundResource(R.drawable.store_item_goods);
				holder.mImageViewGift3.setBackgroundResource(R.drawable.store_item_goods);
				holder.mImageViewGift4.setBackgroundResource(R.drawable.store_item_goods);
			}
			
			holder.mView1 = convertView.findViewById(R.id.view1);
			holder.mView2 = convertView.findViewById(R.id.view2);
			holder.mView3 = convertView.findViewById(R.id.view3);
			holder.mView4 = convertView.findViewById(R.id.view4);
			
			// All four slots share this adapter as their listener; onClick tells them apart only
			// by the Gift tag set during binding.
			holder.mView1.setOnClickListener(this);
			holder.mView2.setOnClickListener(this);
			holder.mView3.setOnClickListener(this);
			holder.mView4.setOnClickListener(this);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row 2 of a 9-gift list starts at offset 8, so gf1 is index 8 and gf2 to gf4 are null
		// because the size is not above 9, 10 or 11.
		int offset = position * 4;
		int size = mListObject.size();
		// Not guarded, because the rounded-up row count keeps offset below size, so every row has
		// at least its first gift.
		Gift gf1 = mListObject.get(offset);
		Gift gf2 = size > offset+1 ? mListObject.get(offset+1) : null;
		Gift gf3 = size > offset+2 ? mListObject.get(offset+2) : null;
		Gift gf4 = size > offset+3 ? mListObject.get(offset+3) : null;
		// Tags are rewritten on each bind, including null, so a recycled row drops the gifts of
		// the row it showed before.
		holder.mView1.setTag(gf1);
		holder.mView2.setTag(gf2);
		holder.mView3.setTag(gf3);
		holder.mView4.setTag(gf4);

		XApplication.setBitmapEx(holder.mImageViewGift1, gf1.getPic(),R.drawable.default_pic_126);
		holder.mTextViewName1.setText(gf1.getName());
		// The empty string makes the score go through string concatenation after the localized
		// price label.
		holder.mTextViewPrice1.setText(c.getString(R.string.price_with_colon) +""+ gf1.getScore());
		holder.mTextViewCharm1.setText(c.getString(R.string.charm_with_colon)+"+"+ gf1.getCharm());
		
		updateUI(gf2,holder.mImageViewGift2,holder.mTextViewName2,holder.mTextViewPrice2,holder.mTextViewCharm2,holder.mView2);
		updateUI(gf3,holder.mImageViewGift3,holder.mTextViewName3,holder.mTextViewPrice3,holder.mTextViewCharm3,holder.mView3);
		updateUI(gf4,holder.mImageViewGift4,holder.mTextViewName4,holder.mTextViewPrice4,holder.mTextViewCharm4,holder.mView4);
		
		return convertView;
	}

	/**
	 * Binds one optional slot: a null gift hides the slot and returns before any view is written;
	 * otherwise the slot is made visible again and filled the same way as the first slot.
	 */
	protected void updateUI(Gift gf,ImageView iv, TextView tvName, TextView tvPrice,TextView tvCharm,View view) {
		if(gf == null){
			// INVISIBLE rather than GONE keeps the slot's space, so the remaining gifts stay in
			// their columns.
			view.setVisibility(View.INVISIBLE);
			return;
		}else{
			view.setVisibility(View.VISIBLE);
		}
		XApplication.setBitmapEx(iv,gf.getPic(),R.drawable.default_pic_126);
		tvName.setText(gf.getName());
		Context c = iv.getContext();
		tvPrice.setText(c.getString(R.string.price_with_colon) +""+ gf.getScore());
		tvCharm.setText(c.getString(R.string.charm_with_colon)+"+"+ gf.getCharm());
	}

	private class ViewHolder {
		public ImageView mImageViewGift1;
		public TextView mTextViewName1;
		public TextView mTextViewPrice1;
		public TextView mTextViewCharm1;
		
		public ImageView mImageViewGift2;
		public TextView mTextViewName2;
		public TextView mTextViewPrice2;
		public TextView mTextViewCharm2;
		
		public ImageView mImageViewGift3;
		public TextView mTextViewName3;
		public TextView mTextViewPrice3;
		public TextView mTextViewCharm3;
		
		public ImageView mImageViewGift4;
		public TextView mTextViewName4;
		public TextView mTextViewPrice4;
		public TextView mTextViewCharm4;
		public View mView1;
		public View mView2;
		public View mView3;
		public View mView4;
	}

	@Override
	public void onClick(View v) {
		// Hidden slots carry a null tag, so they never reach the listener.
		Gift g = (Gift) v.getTag();
		if(g != null && mListener != null)
			mListener.onChildViewClicked(this, g, v.getId(), v);
	}
}
