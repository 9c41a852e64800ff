/*
 * Lays out Charm entries as grid rows of four cells and caps the number of entries shown at
 * maxCount. getCount converts the capped item count into a row count, getItem returns the slice of
 * up to four items for a row, and getView fills one cell per item and hides the rest. Each cell's
 * frame carries its Charm as a tag, and clicks reach the OnGridItemClick listener. Because
 * maxCount starts at 0, setMaxCount must be called before any rows appear.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.model.Charm;
import com.garbenor.xiehou.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class CharmAdapter_Grid extends UrlImageAdapter<Charm> implements View.OnClickListener{
	
	/**
	 * Cells per row. The holder builds exactly four cells.
	 */
	private final int NUM = 4;
	/**
	 * Upper bound on items shown. With the default of 0, getCount returns 0.
	 */
	private int maxCount = 0;
	private Context context = null;
	private OnGridItemClick onGridItemClick = null;

	public CharmAdapter_Grid(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		int count = super.getCount();
		if(count > maxCount)
			count = maxCount;
		// Ceiling division turns items into rows. For example, 10 items with maxCount 20 give 10/4
		// = 2, plus 1 for the remainder, so 3 rows.
		if(count > 0)
			count = count / NUM + ((count % NUM == 0) ? 0 : 1);
		return count;
	}
	
	public int getShowCount(){
		// Number of items actually shown: the smaller of the list size and maxCount.
		return (mListObject.size() > maxCount) ? maxCount : mListObject.size();
	}
	
	public int getAllCount(){
		return mListObject.size();
	}
	
	@Override
	protected String getUrl(int position) {
		return null;
	}


	@Override
	public void onClick(View v) {
		if(onGridItemClick != null){
			// The tag is the Charm stored by ChildView.setValue.
			onGridItemClick.onGridItemClick((Charm)v.getTag());
		}
	}
	
	/**
	 * Returns a new list of the row's items rather than a single item. For row 2 with 10 items
	 * shown, start is 8 and end is 11, clamped to max 9, so the row gets items 8 and 9. Returns
	 * null when nothing is shown.
	 */
	@Override
	public Object getItem(int position) {
		List<Charm> result = null;
		if(getShowCount() > 0){
			int max = getShowCount() - 1;
			int start = position*NUM;
			int end = start + NUM - 1;
			result = new ArrayList<Charm>();
			if(end > max)
				end = max;
			result.addAll(mListObject.subList(start, end+1));
		}
		return result;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_charmitemgrid, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		List<Charm> wealths = (List) getItem(position);
		int n = 0;
		for(Charm w : wealths){
			viewHolder.views.get(wealths.indexOf(w)).setValue(w);
			n++;
		}
		// Cells without an item become INVISIBLE rather than GONE, so the row keeps all four slots
		// in place.
		for(; n < 4; n++){
			viewHolder.views.get(n).setInVisible();
		}
		return convertView;
	}

	class ViewHolder{
		List<ChildView> views = new ArrayList<ChildView>(NUM);
		public ViewHolder(View view)
		{
			views.add(new ChildView((FrameLayout)view.findViewById(R.id.new_image1)));
			views.add(new ChildView((FrameLayout)view.findViewById(R.id.new_image2)));
			views.add(new ChildView((FrameLayout)view.findViewById(R.id.new_image3)));
			views.add(new ChildView((FrameLayout)view.findViewById(R.id.new_image4)));
		}
		
		/**
		 * Shows the first where cells and hides the rest, so 0 hides all four. Values outside 0 to
		 * NUM-1 are ignored.
		 */
		public void setInvisible(int where){
			if(where >= NUM || where < 0)
				return;
			for(int i = 0; i < where; i++){
				views.get(i).frameLayout.setVisibility(View.VISIBLE);
			}
			for(int i = where; i < NUM; i++){
				views.get(i).frameLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	class ChildView{
		SquareImageView head;
		ImageView sex;
		FrameLayout frameLayout;
		TextView charm;
		
		public ChildView(FrameLayout frameLayout){
			head = (SquareImageView)frameLayout.findViewById(R.id.head);
			sex = (ImageView)frameLayout.findViewById(R.id.sex);
			charm = (TextView)frameLayout.findViewById(R.id.charm);
			this.frameLayout = frameLayout;
			// Every cell forwards its clicks to the adapter's onClick.
			frameLayout.setOnClickListener(CharmAdapter_Grid.this);
		}
		
		public void setValue(Charm charm){
			frameLayout.setVisibility(View.VISIBLE);
			setBitmap(head, charm.getPic(), R.drawable.avatar_default_130);
			// The sex icon is hidden. Its image is still chosen by comparing the sex value with
			// FEMALE.
			sex.setVisibility(View.GONE);
			sex.setImageResource((charm.getSex().getIntValue() == Sex.FEMALE.getIntValue()) ? R.drawable.grid_left_woman:R.drawable.grid_left_man);
			this.charm.setText(String.valueOf(charm.getCharm()));
			// onClick reads this tag to find the clicked Charm.
			frameLayout.setTag(charm);
		}
		
		public void setInVisible(){
			frameLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	
	public void setMaxCount(int max){
		maxCount = max;
	}
	
	public void setOnGridItemClick(OnGridItemClick onGridItemClick){
		this.onGridItemClick = onGridItemClick;
	}
	
	public interface OnGridItemClick{
		public void onGridItemClick(Charm charm);
	}
}
