/*
 * Builds ranked rows for a list of Wealth entries, binding rank, name, avatar and amount through a
 * ViewHolder cached in each row's tag. Every row view has the adapter itself as its click
 * listener. The clicked row's Wealth is recovered from the avatar's tag, which getView refreshes
 * on each bind. The row's position also picks a top, middle or bottom frame.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.Wealth;

/**
 * Ranked wealth list; a row click reports that row's Wealth to the listener.
 */
public class WealthAdapter_List extends UrlImageAdapter<Wealth> implements View.OnClickListener{
	/**
	 * Null until setOnListItemClick is called; clicks are ignored while it is null.
	 */
	private OnListItemClick onListItemClick = null;
	private Context context;
	public WealthAdapter_List(Context context){
		this.context = context;
	}
	
	@Override
	protected String getUrl(int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_wealthitemlist, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Wealth wealth = (Wealth)getItem(position);
		// Position is zero-based and setRank shows it plus one, so position 0 reads "1".
		viewHolder.setRank(position);
		viewHolder.setName(wealth.getName());
		viewHolder.setHead(wealth.getPic());
		viewHolder.setWealth(wealth.getMoney());
		// Without this, a recycled row would report the Wealth it showed before.
		viewHolder.head.setTag(wealth);
		
		// The first row gets the top frame and a hidden divider, the last row the bottom frame,
		// and all others the middle frame. With a single item, position 0 is checked first, so
		// that row gets the top frame.
		if(position == 0){
			viewHolder.line.setVisibility(View.INVISIBLE);
			viewHolder.parent.setBackgroundResource(R.drawable.tableview_frame_top);
		}else if(position == getCount() - 1){
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.parent.setBackgroundResource(R.drawable.tableview_frame_bottom);
		}else{
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.parent.setBackgroundResource(R.drawable.tableview_frame_middle);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if(onListItemClick != null){
			// v is the row view, whose tag is the ViewHolder set in getView.
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			onListItemClick.onListItemClick((Wealth)viewHolder.head.getTag());
		}
	}
	
	public void setOnListItemClick(OnListItemClick onListItemClick){
		this.onListItemClick = onListItemClick;
	}
	
	public interface OnListItemClick{
		public void onListItemClick(Wealth wealth);
	}

	class ViewHolder{
		TextView rank;
		ImageView head;
		TextView name;
		TextView wealth;
		View line;
		LinearLayout parent;
		
		public ViewHolder(View view){
			rank = (TextView)view.findViewById(R.id.rank);
			head = (ImageView)view.findViewById(R.id.head);
			name = (TextView)view.findViewById(R.id.name);
			wealth = (TextView)view.findViewById(R.id.wealth);
			line = view.findViewById(R.id.line);
			parent = (LinearLayout)view.findViewById(R.id.parent);
			view.setOnClickListener(WealthAdapter_List.this);
		}
		
		public void setRank(int rank){
			this.rank.setText(String.valueOf(rank + 1));
		}
		
		public void setHead(String avatarurl){
			setBitmap(head, avatarurl, R.drawable.avatar_default_130);
		}
		
		public void setName(String name){
			this.name.setText(name);
		}
		
		public void setWealth(int wealth){
			this.wealth.setText(String.valueOf(wealth));
		}
	}
	
}
