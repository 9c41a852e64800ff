/*
 * Shows Charm entries as a ranked list, one item per row, with rank, avatar, name and charm value.
 * Each row's root view forwards clicks to the adapter. The adapter reads the row's holder from the
 * tag, takes the Charm stored on the avatar, and passes it to the OnListItemClick listener. Row
 * backgrounds depend on position so the rows form a framed table: top for the first row, bottom
 * for the last, middle otherwise.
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
import com.garbenor.xiangyu.model.Charm;

public class CharmAdapter_List extends UrlImageAdapter<Charm> implements View.OnClickListener{
	private OnListItemClick onListItemClick = null;
	private Context context;
	public CharmAdapter_List(Context context){
		this.context = context;
	}
	
	@Override
	protected String getUrl(int position) {
		return null;
	}
	
	@Override
	public int getCount() {
		int count;
		count = super.getCount();
		return count;
	}
	
	public int getAllCount(){
		return mListObject.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_charmitemlist, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Charm charm = (Charm)getItem(position);
		// Ranks are one-based, so position 0 shows "1".
		viewHolder.setRank(position);
		viewHolder.setName(charm.getName());
		viewHolder.setHead(charm.getId(), charm.getPic());
		viewHolder.setWealth(charm.getCharm());
		// The avatar carries the Charm so onClick can recover it through the holder.
		viewHolder.head.setTag(charm);
		
		// Position 0 always takes the top frame with the separator hidden, even when it is also
		// the last row, so a one-item list shows the top frame.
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
			// v is the row root, whose tag is the ViewHolder set in getView.
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			onListItemClick.onListItemClick((Charm)viewHolder.head.getTag());
		}
	}
	
	public void setOnListItemClick(OnListItemClick onListItemClick){
		this.onListItemClick = onListItemClick;
	}
	
	public interface OnListItemClick{
		public void onListItemClick(Charm charm);
	}

	class ViewHolder{
		TextView rank;
		ImageView head;
		TextView name;
		TextView wealth;
		View line;
		View view;
		LinearLayout parent;
		
		public ViewHolder(View view){
			rank = (TextView)view.findViewById(R.id.rank);
			head = (ImageView)view.findViewById(R.id.head);
			name = (TextView)view.findViewById(R.id.name);
			wealth = (TextView)view.findViewById(R.id.wealth);
			line = view.findViewById(R.id.line);
			parent = (LinearLayout)view.findViewById(R.id.parent);
			this.view = view;
			// Registered once per inflated row. Recycling keeps this listener, and only the
			// avatar's tag changes.
			view.setOnClickListener(CharmAdapter_List.this);
		}
		
		public void setRank(int rank){
			this.rank.setText(String.valueOf(rank + 1));
		}
		
		public void setHead(String imUser,String avatarurl){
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
