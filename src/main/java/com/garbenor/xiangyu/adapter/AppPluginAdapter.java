/*
 * Binds AppPlugin items to rows showing an icon, a name and an optional status badge, and
 * highlights one selected item. setSelectItem stores the selection and redraws. getView then
 * compares each row's item to the selection with equals, so only rows whose item equals it get the
 * selected background.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.xiangyu.AppPlugin;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.activity.RecentlyActionActivity;

public class AppPluginAdapter extends SetBaseAdapter<AppPlugin>{


	protected Context mContext;
	/**
	 * Null means no row is highlighted, because ap.equals(null) is false under the equals
	 * contract.
	 */
	protected AppPlugin mSelectItem;
	
	public AppPluginAdapter(Context context) {
		this.mContext = context;
	}
	
	public void setSelectItem(AppPlugin appPlugin){
		mSelectItem = appPlugin;
		// Redraw so the previously selected row loses the highlight and the new one gains it.
		notifyDataSetChanged();
	}
	
	public AppPlugin getSelectItem(){
		return mSelectItem;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Inflate and look up child views only for a new row. Recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_appplugin,null);
			
			viewHolder = new ViewHolder();			
			viewHolder.mViewBg = convertView.findViewById(R.id.viewBg);
			viewHolder.mImageViewIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			viewHolder.mTextViewName = (TextView)convertView.findViewById(R.id.tvName);
			viewHolder.mTextViewStatus = (TextView)convertView.findViewById(R.id.tvStatus);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		AppPlugin ap = (AppPlugin) getItem(position);

		// Both branches set a background because a recycled row may still carry the other state.
		if(ap.equals(mSelectItem)){
			viewHolder.mViewBg.setBackgroundResource(R.drawable.main_menu_selected);
		}else{
			viewHolder.mViewBg.setBackgroundResource(R.drawable.main_menu_normal);
		}
		viewHolder.mImageViewIcon.setImageResource(ap.getResId());
		viewHolder.mTextViewName.setText(ap.getName());	
		
		// A null, empty or "0" status hides the badge. For example, status "3" shows "3", but if
		// the plugin's id is the RecentlyActionActivity class name the badge shows "new" instead.
		if(TextUtils.isEmpty(ap.getStatus()) || "0".equals(ap.getStatus())){
			viewHolder.mTextViewStatus.setVisibility(View.GONE);			
		}else{
			viewHolder.mTextViewStatus.setVisibility(View.VISIBLE);

			if(RecentlyActionActivity.class.getName().equals(ap.getId()))
				viewHolder.mTextViewStatus.setText("new");
			else
				viewHolder.mTextViewStatus.setText(ap.getStatus());
		}
		
		return convertView;
	}

	private static class ViewHolder{
		public View mViewBg;
		public ImageView mImageViewIcon;
		public TextView mTextViewStatus;
		public TextView mTextViewName;
	}
	
}
