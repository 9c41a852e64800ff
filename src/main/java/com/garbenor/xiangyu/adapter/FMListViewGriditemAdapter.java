/*
 * Groups a flat list of FMMerchant into rows of three cells for a list view. getCount reports rows
 * rather than merchants, and getItem slices the inherited mListObject into the sub-list for one
 * row. getView fills the three prebuilt cells of a row layout and hides any cells the row does not
 * use. Each filled cell's layout carries its merchant as a tag, and the adapter itself is the
 * click listener for every cell: it hands that tag to the GridViewItemClick registered through
 * setOnGridViewItemClickListener.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.view.RoundAngleSquareImageView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.FMMerchant;
import com.garbenor.xiangyu.utils.XHStringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FMListViewGriditemAdapter extends UrlImageAdapter<FMMerchant> implements View.OnClickListener{

	private Context context=null;
	/**
	 * Holds one ViewItem per column. The array length of 3 must match Column, because getView
	 * indexes it from 0 up to Column-1.
	 */
	class ViewHolder{
		ViewItem[] views=new ViewItem[]{new ViewItem(),new ViewItem(),new ViewItem()};
	}
	class ViewItem{
		RelativeLayout parentLayout;
		RoundAngleSquareImageView headImageView;
		ImageView attestImageView;
		ImageView cheapImageView;
		ImageView groupImageView;
		ImageView cardImageView;
		TextView titleTextView;
		TextView distanceTextView;
	}
	/**
	 * Sets the row width used by getCount, getItem and the hiding loop in getView.
	 */
	private final int Column=3;
	private GridViewItemClick gridViewItemClick=null;
	
	public interface GridViewItemClick{
		public void onGridViewItemClick(FMMerchant merchant);
	}
	public FMListViewGriditemAdapter(Context c){
		context=c;
	}
	
	@Override
	protected String getUrl(int position) {
		return null;
	}

	// Number of rows, each row holding up to Column merchants
	@Override
	public int getCount() {
		int i=0;
		if(super.getCount()!=0){
			// Rows are found by rounding up. For example, 7 merchants give 7/3=2 plus 1 for the
			// remainder, so 3 rows; 6 give 2 rows; 0 give 0 rows, so getView is never asked for a
			// row.
			i= (super.getCount()/Column)+(super.getCount()%Column==0 ? 0:1);
		}
		return i;
	}
	
	/**
	 * Returns the merchant total, unlike getCount, which returns the number of rows.
	 */
	public int getAllCount(){
		return this.mListObject.size();
	}

	// Returns the merchants shown in the given row
	@Override
	public Object getItem(int position) {
		List<FMMerchant> merchants=null;
		// An empty list yields null rather than an empty list.
		if(mListObject.size()==0){
			merchants=null;
		}else{
			int maxPostion=mListObject.size()-1;
			int start_index=position*Column;
			// Indices are inclusive. For row 2 of 7 merchants, start is 6 and end is 8, which is
			// clamped to 6, so the row holds one merchant.
			int end_index=(position*Column)+Column-1;
			merchants=new ArrayList<FMMerchant>();
			if(end_index>maxPostion){
				end_index=maxPostion;
			}
			for(;start_index<=end_index;start_index++){
				merchants.add(mListObject.get(start_index));
			}
		}
		return merchants;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder=null;
		if(convertView==null){
			// Builds the row once. The views it finds are stored in the holder, and the three cell
			// listeners are attached only here, because recycled rows keep them.
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_fmlistgriditem, null);
			viewholder=new ViewHolder();
			viewholder.views[0].parentLayout=(RelativeLayout)convertView.findViewById(R.id.user1);
			viewholder.views[0].headImageView=(RoundAngleSquareImageView)convertView.findViewById(R.id.image1);
			viewholder.views[0].attestImageView=(ImageView)convertView.findViewById(R.id.attestimage1);
			viewholder.views[0].cheapImageView=(ImageView)convertView.findViewById(R.id.cheapimage1);
			viewholder.views[0].groupImageView=(ImageView)convertView.findViewById(R.id.groupimage1);
			viewholder.views[0].cardImageView=(ImageView)convertView.findViewById(R.id.cardimage1);
			viewholder.views[0].titleTextView=(TextView)convertView.findViewById(R.id.title1);
			viewholder.views[0].distanceTextView=(TextView)convertView.findViewById(R.id.distance1);
			viewholder.views[1].parentLayout=(RelativeLayout)convertView.findViewById(R.id.user2);
			viewholder.views[1].headImageView=(RoundAngleSquareImageView)convertView.findViewById(R.id.image2);
			viewholder.views[1].attestImageView=(ImageView)convertView.findViewById(R.id.attestimage2);
			viewholder.views[1].cheapImageView=(ImageView)convertView.findViewById(R.id.cheapimage2);
			viewholder.views[1].groupImageView=(ImageView)convertView.findViewById(R.id.groupimage2);
			viewholder.views[1].cardImageView=(ImageView)convertView.findViewById(R.id.cardimage2);
			viewholder.views[1].titleTextView=(TextView)convertView.findViewById(R.id.title2);
			viewholder.views[1].distanceTextView=(TextView)convertView.findViewById(R.id.distance2);
			viewholder.views[2].parentLayout=(RelativeLayout)convertView.findViewById(R.id.user3);
			viewholder.views[2].headImageView=(RoundAngleSquareImageView)convertView.findViewById(R.id.image3);
			viewholder.views[2].attestImageView=(ImageView)convertView.findViewById(R.id.attestimage3);
			viewholder.views[2].cheapImageView=(ImageView)convertView.findViewById(R.id.cheapimage3);
			viewholder.views[2].groupImageView=(ImageView)convertView.findViewById(R.id.groupimage3);
			viewholder.views[2].cardImageView=(ImageView)convertView.findViewById(R.id.cardimage3);
			viewholder.views[2].titleTextView=(TextView)convertView.findViewById(R.id.title3);
			viewholder.views[2].distanceTextView=(TextView)convertView.findViewById(R.id.distance3);
			convertView.setTag(viewholder);			
			viewholder.views[0].parentLayout.setOnClickListener(this);
			viewholder.views[1].parentLayout.setOnClickListener(this);
			viewholder.views[2].parentLayout.setOnClickListener(this);
		}else{
			viewholder=(ViewHolder)convertView.getTag();
		}
		List<FMMerchant> merchants=(List<FMMerchant>)getItem(position);
		ViewItem vi=null;
		int index=0;
		// Fills cells from left to right. index counts the cells filled so far, so the loop after
		// this one knows where to start hiding.
		for (FMMerchant m : merchants) {
			vi=viewholder.views[index];
			// A recycled row may have had this cell hidden for a shorter row, so it is made
			// visible again.
			vi.parentLayout.setVisibility(View.VISIBLE);
			setBitmap(vi.headImageView, m.getPic(), R.drawable.default_pic_126);
			// Each badge shows only when its flag is exactly 1. Any other value hides it with
			// GONE, which frees its space.
			if(m.getAuth()==1){
				vi.attestImageView.setVisibility(View.VISIBLE);
			}else{
				vi.attestImageView.setVisibility(View.GONE);
			}
			if(m.getDiscount()==1){
				vi.cheapImageView.setVisibility(View.VISIBLE);
			}else{
				vi.cheapImageView.setVisibility(View.GONE);
			}
			if(m.getGroup()==1){
				vi.groupImageView.setVisibility(View.VISIBLE);
			}else{
				vi.groupImageView.setVisibility(View.GONE);
			}
			if(m.getCard()==1){
				vi.cardImageView.setVisibility(View.VISIBLE);
			}else{
				vi.cardImageView.setVisibility(View.GONE);
			}
			vi.titleTextView.setText(m.getName());
			// The distance string is parsed as a whole number of metres, so a non-numeric value
			// makes Long.parseLong throw. For example, 1500 becomes 1.5 and is shown as "1.5" with
			// the km string, while 1000 is not above the limit and uses the metre string.
			if(!XHStringUtil.isEmpty(m.getDistance(), false)){
				long distance=Long.parseLong(m.getDistance());
				if(distance>1000){
					double km=distance/1000.0;
					vi.distanceTextView.setText(String.format(context.getString(R.string.merchant_distance_km),new DecimalFormat("#.0").format(km)));
				}else{
					vi.distanceTextView.setText(String.format(context.getString(R.string.merchant_distance_m),distance));
				}
			}else{
				// Clears the text so a recycled row does not keep the previous merchant's
				// distance.
				vi.distanceTextView.setText("");
			}
			// onClick reads this tag back to find the merchant for the tapped cell.
			vi.parentLayout.setTag(m);
			index++;
		}
		// Unused cells become INVISIBLE rather than GONE, so the filled cells keep their column
		// positions. For example, the last row of 7 merchants hides cells 1 and 2.
		for(int j=index;j<Column;j++){
			viewholder.views[j].parentLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored until a listener has been registered.
		if(gridViewItemClick!=null){
			FMMerchant merchant=(FMMerchant)v.getTag();
			gridViewItemClick.onGridViewItemClick(merchant);
		}
	}

	public void setOnGridViewItemClickListener(GridViewItemClick g){
		gridViewItemClick=g;
	}
}
