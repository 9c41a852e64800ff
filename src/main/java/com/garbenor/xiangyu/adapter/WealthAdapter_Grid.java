/*
 * Lays out Wealth entries four per list row, with each cell showing an avatar and a money amount,
 * and reports a tapped cell's entry through OnGridItemClick. getCount turns the number of entries,
 * capped at maxCount, into a row count. getItem returns the slice of entries for one row, and
 * getView fills one ChildView per entry and hides the remaining cells. maxCount starts at 0, so no
 * rows appear until setMaxCount is called.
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
import com.garbenor.xiangyu.model.Wealth;
import com.garbenor.xiehou.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class WealthAdapter_Grid extends UrlImageAdapter<Wealth> implements View.OnClickListener{
	
	/**
	 * Cells per row; getCount, ViewHolder and setInvisible use the literal 4 for the same value.
	 */
	private final int NUM = 4;
	private int maxCount = 0;
	private Context context = null;
	private OnGridItemClick onGridItemClick = null;
	
	public WealthAdapter_Grid(Context mContext)
	{
		context = mContext;
	}
	@Override
	public int getCount() {
		int count = super.getCount();
		
		
		// For example, 10 entries with maxCount 8 are capped to 8, giving 8/4 = 2 rows. With
		// maxCount 12 they give 10/4 + 1 = 3 rows, and the last row holds 2 entries.
		count = (count > maxCount ? maxCount : count);
		if(count > 0)
		{
			count = count/4 + (count % 4 == 0 ? 0 : 1);
		}
		
		return count;
	}

	@Override
	protected String getUrl(int position) {
		return null;
	}
	
	public int getAllCount()
	{
		return mListObject.size();
	}
	
	public int getShowCount()
	{
		// The number of entries actually laid out: the list size, capped at maxCount.
		return (mListObject.size() > maxCount ? maxCount : mListObject.size());
	}
	
	class ViewHolder{
		
		List<ChildView> views = new ArrayList<WealthAdapter_Grid.ChildView>(4);
		
		public ViewHolder(View view){
			
			views.add(new ChildView((FrameLayout) view.findViewById(R.id.new_image1)));
			views.add(new ChildView((FrameLayout) view.findViewById(R.id.new_image2)));
			views.add(new ChildView((FrameLayout) view.findViewById(R.id.new_image3)));
			views.add(new ChildView((FrameLayout) view.findViewById(R.id.new_image4)));
		}
		
		public void setInvisible(int where)
		{
			// For where from 0 to 3, shows the first where cells and hides the rest; any other
			// value changes nothing.
			if(where < 4 && where >= 0)
			{
				for(int i =0;i < where ;i++)
				{
					views.get(i).frameLayout.setVisibility(View.VISIBLE);
				}
				for(int i =where ;i < 4 ;i++)
				{
					views.get(i).frameLayout.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		if(onGridItemClick != null)
		{
			// The tag is the Wealth that ChildView.setValue put on the cell.
			Wealth wealth = (Wealth)v.getTag();
			onGridItemClick.onGridItemClick(wealth);
		}
	}
	@Override
	public Object getItem(int position) {
		List<Wealth> datas = null;
		// Returns null when nothing is shown, in which case getCount is 0. For row 2 with 10 shown
		// entries: all = 9, start = 8, end = 11 clamped to 9, which gives subList(8, 10), two
		// entries.
		if(getShowCount() > 0)
		{
			int all = getShowCount() - 1;
			int start = NUM * position;
			int end = start + NUM -1;
			datas = new ArrayList<Wealth>();
			end = end > all ? all : end;
			datas.addAll(mListObject.subList(start, end + 1));
		}
		
		return datas;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			// Inflates with the context given to the constructor, not the parent's.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_wealthitemgrid, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		int n = 0;
		@SuppressWarnings("unchecked")
		List<Wealth> wealths = (List<Wealth>) getItem(position);
		for (Wealth wealth : wealths) {
			
			// Each entry goes into the cell at its index in the row slice. n counts the filled
			// cells so the loop below hides the rest.
			viewHolder.views.get(wealths.indexOf(wealth)).setValue(wealth);
			n++;
		}
		
		for(;n < NUM; n++)
		{
			// INVISIBLE keeps the empty cells' space, so a short last row keeps the same cell
			// widths.
			viewHolder.views.get(n).setInVisible();
		}
		
		return convertView;
	}
	
	
	class ChildView{
		SquareImageView head;
		ImageView sex;
		TextView wealth;
		FrameLayout frameLayout;
		
		public ChildView(FrameLayout frameLayout){
			head = (SquareImageView) frameLayout.findViewById(R.id.head);
			sex = (ImageView) frameLayout.findViewById(R.id.sex);
			wealth = (TextView) frameLayout.findViewById(R.id.wealth);
			this.frameLayout = frameLayout;
			// Every cell sends its clicks to the adapter's onClick, which reads the cell's tag.
			this.frameLayout.setOnClickListener(WealthAdapter_Grid.this);
		}
		
		public void setValue(Wealth wealth) {
			
			frameLayout.setVisibility(View.VISIBLE);
			// Retagged on every bind so that a recycled cell reports its current entry.
			frameLayout.setTag(wealth);
			setBitmap(head, wealth.getPic(), R.drawable.avatar_default_130);
			sex.setVisibility(View.GONE);
			sex.setImageResource(wealth.getSex().getIntValue() == Sex.FEMALE.getIntValue() ? R.drawable.grid_left_woman : R.drawable.grid_left_man);
			this.wealth.setText(String.valueOf(wealth.getMoney()));
		}
		
		public void setInVisible()
		{
			frameLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	
	public void setOnGridItemClick(OnGridItemClick onGridItemClick) {
		this.onGridItemClick = onGridItemClick;
	}
	public interface OnGridItemClick{
		void onGridItemClick(Wealth wealth);
	}
}
