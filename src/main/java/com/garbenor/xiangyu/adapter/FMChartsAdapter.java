/*
 * Fills a ranked list of FMCharts entries. getView reuses or inflates the row and keeps a
 * ViewHolder in the row's tag, and the holder's setValue writes one entry into the cached child
 * views. Each row shows a 1-based rank, a picture and a name. It also shows either a fan count or
 * a star rating depending on isPopularity, plus badge icons that appear only when their flag
 * equals 1.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.FMCharts;

public class FMChartsAdapter extends SetBaseAdapter<FMCharts> {

	/**
	 * Supplied by the constructor and used only to inflate rows.
	 */
	private Context context = null;

	public FMChartsAdapter(Context context) {
		this.context = context;
	}
	
	protected class ViewHolder {
		public TextView tidTextView;
		public ImageView titleImageView;
		public ImageView attestImageView;
		public TextView titleTextView;
		public RatingBar starRatingBar;
		public TextView fansTextView;
		public ImageView cheapImageView;
		public ImageView groupImageView;
		public ImageView cardImageView;
		
		public ViewHolder(View view){
			tidTextView = (TextView)view.findViewById(R.id.title_id);
			titleImageView = (ImageView)view.findViewById(R.id.titleimage);
			attestImageView = (ImageView)view.findViewById(R.id.attestimage);
			titleTextView = (TextView)view.findViewById(R.id.title);
			starRatingBar = (RatingBar)view.findViewById(R.id.star);
			fansTextView = (TextView)view.findViewById(R.id.fans);
			cheapImageView = (ImageView)view.findViewById(R.id.cheapimage);
			groupImageView = (ImageView)view.findViewById(R.id.groupimage);
			cardImageView = (ImageView)view.findViewById(R.id.cardimage);
		}
		
		public void setValue(FMCharts object,int position){
			// The rank comes from the list position, so position 0 shows "1." and the numbering
			// follows the order of items in the adapter.
			tidTextView.setText((position+1)+".");
			
			XApplication.setBitmapEx(titleImageView, object.getPic(), 0);
			
			if(object.getAuth() == 1){
				attestImageView.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE keeps the verified badge's space, while the badges below use GONE and
				// collapse.
				attestImageView.setVisibility(View.INVISIBLE);
			}
			
			titleTextView.setText(object.getName());
			
			if(object.isPopularity()){
				fansTextView.setText(object.getFans());
				fansTextView.setVisibility(View.VISIBLE);
				starRatingBar.setVisibility(View.GONE);
			}else{
				fansTextView.setVisibility(View.GONE);
				starRatingBar.setVisibility(View.VISIBLE);
				// The maximum is set before the progress so the value is measured against 100. The
				// star score is scaled by 10 and truncated, so 4.5 gives progress 45 and 4.56 also
				// gives 45.
				starRatingBar.setMax(100);
				starRatingBar.setProgress((int)(object.getStar()*10));
			}
			
			if(object.getDiscount() == 1){
				cheapImageView.setVisibility(View.VISIBLE);
			}else{
				cheapImageView.setVisibility(View.GONE);
			}
			
			if(object.getGroup() == 1){
				groupImageView.setVisibility(View.VISIBLE);
			}else{
				groupImageView.setVisibility(View.GONE);
			}
			
			
			if(object.getCard() == 1){
				cardImageView.setVisibility(View.VISIBLE);
			}else{
				cardImageView.setVisibility(View.GONE);
			}
			
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_fmchartsitem, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		FMCharts object = (FMCharts) getItem(position);
		viewHolder.setValue(object, position);

		return convertView;
	}
}
