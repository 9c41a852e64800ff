/*
 * Shows merchants in list mode. getView inflates a row when none is recycled, keeps a ViewHolder
 * in its tag, and calls setValue to write one FMMerchant into the row. setValue sets the picture,
 * name, badge icons and star rating, a price line chosen by the merchant's sclass, the area, the
 * type, and a distance in metres or kilometres. Every view is written on each bind in every
 * branch, so recycled rows carry nothing over from earlier items.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.FMMerchant;
import com.garbenor.xiangyu.utils.XHStringUtil;

import java.text.DecimalFormat;

public class FMListModeAdapter extends SetBaseAdapter<FMMerchant> {

	private Context context = null;

	public FMListModeAdapter(Context context) {
		this.context = context;

	}

	protected class ViewHolder {
		public ImageView titleImageView;
		public ImageView attestImageView;
		public TextView titleTextView;
		public ImageView cheapImageView;
		public ImageView groupImageView;
		public ImageView cardImageView;
		public RatingBar starRatingBar;
		public TextView priceTextView;
		public TextView positionTextView;
		public TextView varietyTextView;
		public TextView distanceTextView;

		public ViewHolder(View view) {
			titleImageView = (ImageView) view.findViewById(R.id.titleimage);
			attestImageView = (ImageView) view.findViewById(R.id.attestimage);
			titleTextView = (TextView) view.findViewById(R.id.title);
			cheapImageView = (ImageView) view.findViewById(R.id.cheapimage);
			groupImageView = (ImageView) view.findViewById(R.id.groupimage);
			cardImageView = (ImageView) view.findViewById(R.id.cardimage);
			starRatingBar = (RatingBar) view.findViewById(R.id.star);
			priceTextView = (TextView) view.findViewById(R.id.price);
			positionTextView = (TextView) view.findViewById(R.id.position);
			varietyTextView = (TextView) view.findViewById(R.id.variety);
			distanceTextView = (TextView) view.findViewById(R.id.distance);
			
			// The star bar's maximum is set once per row here, because each bind only changes the
			// progress; a score of 3.5 becomes 35 out of 100.
			starRatingBar.setMax(100);
		}

		public void setValue(FMMerchant merchant) {
			XApplication.setBitmapEx(titleImageView, merchant.getPic(),
					R.drawable.default_pic_126);

			if (merchant.getAuth() == 1) {
				attestImageView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the verified badge's space, while the other badges collapse with
				// GONE.
				attestImageView.setVisibility(View.INVISIBLE);
			}

			titleTextView.setText(merchant.getName());

			if (merchant.getDiscount() == 1) {
				cheapImageView.setVisibility(View.VISIBLE);
			} else {
				cheapImageView.setVisibility(View.GONE);
			}

			if (merchant.getGroup() == 1) {
				groupImageView.setVisibility(View.VISIBLE);
			} else {
				groupImageView.setVisibility(View.GONE);
			}

			if (merchant.getCard() == 1) {
				cardImageView.setVisibility(View.VISIBLE);
			} else {
				cardImageView.setVisibility(View.GONE);
			}

			starRatingBar.setProgress((int) (merchant.getStar() * 10));
			
			// An sclass of 1 uses the plain price strings, and any other value uses the
			// minimum-price strings. In both cases an empty price or the string "0" shows the
			// no-price text instead of a formatted amount.
			if (merchant.getSclass() == 1){
				if (!TextUtils.isEmpty(merchant.getPrice()) && !merchant.getPrice().equals("0")) {
					priceTextView.setText(String.format(context.getString(R.string.merchant_listmode_price), merchant.getPrice()));
				} else {
					priceTextView.setText(R.string.merchant_listmode_no_price);
				}
			} else {
				if (!TextUtils.isEmpty(merchant.getPrice()) && !merchant.getPrice().equals("0")) {
					priceTextView.setText(String.format(context.getString(R.string.merchant_listmode_min_price), merchant.getPrice()));
				} else {
					priceTextView.setText(R.string.merchant_listmode_no_min_price);
				}
			}
			

			positionTextView.setText(merchant.getArea());
			varietyTextView.setText(merchant.getType());

			// A non-empty distance over 1000 is divided by 1000 and formatted with one decimal, so
			// 12500 gives "12.5"; otherwise the raw number goes into the metre string. An empty
			// distance clears the text.
			if (!XHStringUtil.isEmpty(merchant.getDistance(), false)) {
				long distance = Long.parseLong(merchant.getDistance());
				if (distance > 1000) {
					double f = distance / 1000.0;
					distanceTextView.setText(String.format(context.getString(R.string.merchant_distance_km),new DecimalFormat("#.0").format(f)));
				} else {
					distanceTextView.setText(String.format(context.getString(R.string.merchant_distance_m),distance));
				}
			} else {
				distanceTextView.setText("");
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_fmlistmodeitem, null);
			// Child lookups happen once per inflated row, in the ViewHolder constructor, not on
			// every bind.
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FMMerchant merchant = (FMMerchant) getItem(position);
		viewHolder.setValue(merchant);

		return convertView;
	}
}
