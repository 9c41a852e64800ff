/*
 * Lays out HotPhoto items in rows of five cells, each showing the picture and a like count, and
 * forwards cell taps to an onPictureClick callback. getCount turns the photo count into a row
 * count, getItem slices out the photos of one row, and getView fills that row's cells from the
 * slice. Each inflated row holds three layout variants; ViewHolder.getHolder shows one of them
 * according to the row position and hides the other two. Every cell has the adapter as its click
 * listener, so onClick receives the HotPhoto tagged on the tapped cell.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.model.HotPhoto;

import java.util.ArrayList;
import java.util.List;

public class HotPhotoAdapter extends UrlImageAdapter<HotPhoto> implements OnClickListener{
	/**
	 * Photos per row. Holder builds exactly five cells and the hiding loop in getView counts to 5,
	 * so those must match this value.
	 */
	private final int NUM = 5;
	private Context context = null;
	private onPictureClick onPictureClick = null;

	public HotPhotoAdapter(Context context) {
		super();
		this.context = context;
	}

	// One row per group of NUM photos
	@Override
	public int getCount() {
		int count = super.getCount();
		if(count > 0){
			// This rounds up: 12 photos give 12 / 5 = 2 rows, plus 1 for the remainder, so 3 rows.
			count = count / NUM + (count%NUM!=0?1:0);
		}else{
			count = 0;
		}
		return count;
	}

	public int getAllCount() {
		return mListObject.size();
	}
	
	/**
	 * Returns the total photo count, the same as getAllCount; getItem slices rows against this
	 * value.
	 */
	public int getShowCount() {
		return mListObject.size(); 
	}

	@Override
	protected String getUrl(int position) {
		// Returns null, because getView loads each cell's picture by calling setBitmap with the
		// photo's own URL.
		return null;
	}

	// Returns the photos of the given row
	@Override
	public Object getItem(int position) {
		List<HotPhoto> list = null;
		int count  = getShowCount();
		if(count > 0){
			count--;
			// Example with 12 photos and row 2: count has become 11 (the last index), index is 10,
			// endIndex 14 is clamped to 11, and subList(10, 12) yields the last two photos.
			int index = (position*NUM);
			int endIndex =  index+NUM -1;
			
			list = new ArrayList<HotPhoto>();
			if(endIndex > count){
				endIndex = count;
			}
			list.addAll(mListObject.subList(index, endIndex+1));
		} 
			
		
		// Null when there are no photos; getView then returns the row without binding anything.
		return list;
	}




	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hot_photo, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Picks this row's layout variant and hides the other two.
		Holder holder = viewHolder.getHolder(position);
		
		
		List<HotPhoto> lists = (List<HotPhoto>) getItem(position);
		
		if(lists!=null){
			int index = 0;
			for(HotPhoto hp:lists){
				ChildView cView = holder.views.get(index++);
				this.setBitmap(cView.photo, hp.getPic(),R.drawable.pic_default);
				// A like count of zero or less shows a bare 0; a positive count gets the people
				// suffix appended.
				cView.like.setText(hp.getLike()<=0?String.valueOf(0):(String.valueOf(hp.getLike())+XHApplication.getApplication().getString(R.string.people)));
				cView.view.setVisibility(View.VISIBLE);
				// The tag is what onClick passes to the callback, so it is refreshed on every
				// bind.
				cView.view.setTag(hp);
			}
			// Hide the unused cells of a partial row
			for(;index<5;index++){
				ChildView cView = holder.views.get(index);
				// INVISIBLE rather than GONE keeps the hidden cells' space, so the remaining
				// photos of a partial row stay in their positions; in the 12-photo example, cells
				// 2 to 4 of row 2 are hidden this way.
				cView.view.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}else{
			return convertView;
		}
	}


	/**
	 * Wraps one layout variant and its five cells, kept in the order hotphoto_photo1 to
	 * hotphoto_photo5 in which getView fills them.
	 */
	class Holder{
		LinearLayout linearLayout = null;
		List<ChildView> views = new ArrayList<ChildView>(5);
		public Holder(View view) {
			linearLayout = (LinearLayout) view;
			views.add(new ChildView(linearLayout.findViewById(R.id.hotphoto_photo1)));
			views.add(new ChildView(linearLayout.findViewById(R.id.hotphoto_photo2)));
			views.add(new ChildView(linearLayout.findViewById(R.id.hotphoto_photo3)));
			views.add(new ChildView(linearLayout.findViewById(R.id.hotphoto_photo4)));
			views.add(new ChildView(linearLayout.findViewById(R.id.hotphoto_photo5)));
		}
	}
	class ChildView{
		private ImageView photo;
		private TextView like;
		private View view;
		/**
		 * Registering the adapter here gives every cell of every variant the same onClick, set
		 * once per inflated row.
		 */
		public ChildView(View view) {
			this.view = view;
			photo = (ImageView) view.findViewById(R.id.hot_image);
			like = (TextView) view.findViewById(R.id.hot_text);
			view.setOnClickListener(HotPhotoAdapter.this);
		}
	}

	/**
	 * Built once per inflated row and stored as its tag; it keeps the three variants in the order
	 * type1, type2, type3.
	 */
	class ViewHolder{
		List<Holder> holders = new ArrayList<HotPhotoAdapter.Holder>(3);
		public ViewHolder(View view) {
			holders.add(new Holder(view.findViewById(R.id.hotphoto_type1)));
			holders.add(new Holder(view.findViewById(R.id.hotphoto_type2)));
			holders.add(new Holder(view.findViewById(R.id.hotphoto_type3)));
		}
		// Rows cycle through the three layout variants
		public Holder getHolder(int position){
			Holder holder = null;
			if(position<getCount()){
				// Example: row 4 gives 4 % 3 = 1, so hotphoto_type2 is shown and the other two are
				// hidden.
				int modle  = position % 3;
				if(modle == 0){
					holders.get(0).linearLayout.setVisibility(View.VISIBLE);
					holders.get(1).linearLayout.setVisibility(View.INVISIBLE);
					holders.get(2).linearLayout.setVisibility(View.INVISIBLE);
					holder = holders.get(0);
				}else if(modle == 1){
					holders.get(0).linearLayout.setVisibility(View.INVISIBLE);
					holders.get(1).linearLayout.setVisibility(View.VISIBLE);
					holders.get(2).linearLayout.setVisibility(View.INVISIBLE);
					holder = holders.get(1);
				}else if(modle == 2){
					holders.get(0).linearLayout.setVisibility(View.INVISIBLE);
					holders.get(1).linearLayout.setVisibility(View.INVISIBLE);
					holders.get(2).linearLayout.setVisibility(View.VISIBLE);
					holder = holders.get(2);
				}
			}
			return holder;
		}
		
	}

	@Override
	public void onClick(View v) {
		if(onPictureClick!=null){
			// The tag is the HotPhoto set in getView; taps are dropped while no callback is set.
			onPictureClick.onPicItemClick((HotPhoto) v.getTag());
		}
			
	}

	public interface onPictureClick{
		public void onPicItemClick(HotPhoto photo);
	}

	public void setOnPictureClick(onPictureClick onPictureClick) {
		this.onPictureClick = onPictureClick;
	}
}
