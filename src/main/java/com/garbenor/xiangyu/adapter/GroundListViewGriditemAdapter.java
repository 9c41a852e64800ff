/*
 * Arranges GroundUser objects in a grid of four users per list row. getCount gives the number of
 * rows, getItem cuts the user list into the sub-list for one row, and getView fills up to four
 * slots from that sub-list and hides the rest. Each filled slot carries its user as a tag, and
 * onClick passes that user to the GridViewItemClick listener registered through
 * setOnGridViewItemClickListener. getAllCount gives the raw user count for callers that need it
 * rather than the row count.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.model.GroundUser;

import java.util.ArrayList;
import java.util.List;

public class GroundListViewGriditemAdapter extends UrlImageAdapter<GroundUser> implements OnClickListener{
	
	private Context context = null;
	/**
	 * Slots per row; getCount's remainder test, getItem and getView use the literal 4, so all must
	 * change together.
	 */
	private final int Column = 4;
	
	public GroundListViewGriditemAdapter(Context context) {
		this.context = context;
	}

	@Override
	protected String getUrl(int position) {
		return null;
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 9 users give 9 / 4 = 2 plus 1, so 3 rows; 8 give 2; an empty
		// list gives 0.
		return super.getCount() == 0 ? 0 : super.getCount() / Column + (super.getCount() % 4 == 0 ? 0 : 1);
	}
	
	public int getAllCount() {
		return mListObject.size();
	}

	// Returns the users shown in the given row
	@Override
	public Object getItem(int position) 
	{
		if (mListObject.size() == 0) 
		{
			return null;
		}
		else 
		{
			List<GroundUser> groundUsers=null;
			// For row 2 of 9 users: count is 8, p is 8 and toCount is 11, which is capped to 8, so
			// the row holds only user 8.
			int count = mListObject.size() - 1;
			int p = position * 4;
			int toCount = p + 4 - 1;
			groundUsers=new ArrayList<GroundUser>();
			toCount = (toCount > count ? count : toCount);
			for (; p <= toCount; p++) 
			{
				GroundUser ground = mListObject.get(p);
				groundUsers.add(ground);
			}
			return groundUsers;
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			// Each of the four ViewItems holds one slot's container, avatar and distance text.
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_ground_listgriditem, null);
			viewHolder=new ViewHolder();
			viewHolder.views[0].parentLayout=(RelativeLayout) convertView.findViewById(R.id.user1);
			viewHolder.views[0].headImageView=(ImageView) convertView.findViewById(R.id.image1);
			viewHolder.views[0].distanceImageView=(TextView) convertView.findViewById(R.id.distance1);
			
			viewHolder.views[1].parentLayout=(RelativeLayout) convertView.findViewById(R.id.user2);
			viewHolder.views[1].headImageView=(ImageView) convertView.findViewById(R.id.image2);
			viewHolder.views[1].distanceImageView=(TextView) convertView.findViewById(R.id.distance2);
			
			viewHolder.views[2].parentLayout=(RelativeLayout) convertView.findViewById(R.id.user3);
			viewHolder.views[2].headImageView=(ImageView) convertView.findViewById(R.id.image3);
			viewHolder.views[2].distanceImageView=(TextView) convertView.findViewById(R.id.distance3);
			
			viewHolder.views[3].parentLayout=(RelativeLayout) convertView.findViewById(R.id.user4);
			viewHolder.views[3].headImageView=(ImageView) convertView.findViewById(R.id.image4);
			viewHolder.views[3].distanceImageView=(TextView) convertView.findViewById(R.id.distance4);
			
			convertView.setTag(viewHolder);
			// Clicks are taken on the whole slot container, whose tag is the user it shows.
			viewHolder.views[0].parentLayout.setOnClickListener(this);
			viewHolder.views[1].parentLayout.setOnClickListener(this);
			viewHolder.views[2].parentLayout.setOnClickListener(this);
			viewHolder.views[3].parentLayout.setOnClickListener(this);
			
		}
		else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		List<GroundUser> groundUsers=(List<GroundUser>) getItem(position);
		int i=0;
		// Slots fill in order, so a short last row uses the leftmost slots.
		for (GroundUser groundUser : groundUsers) 
		{
			ViewItem item=viewHolder.views[i];
			item.parentLayout.setVisibility(View.VISIBLE);
			setBitmap(item.headImageView, groundUser.getPic(), R.drawable.avatar_user);
			if (groundUser.getSex().getIntValue() == Sex.MALE.getIntValue()) {
				// The sex icon is drawn at the right end of the distance text; any non-male value
				// gets the woman icon.
				item.distanceImageView.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.icon_man, 0);
			} else {
				item.distanceImageView.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.icon_woman, 0);
			}
			item.distanceImageView.setText(groundUser.getDistanceStr());
			item.parentLayout.setTag(groundUser);
			i++;
		}
		// Unused slots become INVISIBLE, not GONE, so filled slots keep their column widths.
		for (int j = i; j < 4; j++) 
		{
			viewHolder.views[j].parentLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	class ViewHolder{
		ViewItem[] views=new ViewItem[]{new ViewItem(),new ViewItem(),new ViewItem(),new ViewItem()};
	}
	class ViewItem{
		RelativeLayout parentLayout=null;
		ImageView headImageView=null;
		TextView distanceImageView=null;
	}
	@Override
	public void onClick(View v) 
	{
		// With no listener set, taps are ignored and the tag is not read.
		if (gridViewItemClick != null) {
			GroundUser groundUser=(GroundUser) v.getTag();
			gridViewItemClick.onItemClickListener(groundUser);
		}
	}
	
	public interface GridViewItemClick
	{
		void onItemClickListener(GroundUser groundUser);
	}
	private GridViewItemClick gridViewItemClick=null;
	public void setOnGridViewItemClickListener(GridViewItemClick gridViewItemClick) {
		this.gridViewItemClick = gridViewItemClick;
	}
}
