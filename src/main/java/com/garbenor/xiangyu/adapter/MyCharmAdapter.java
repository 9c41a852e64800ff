/*
 * Shows a single header row for one MyCharm value: avatar, name, rank and charm count. getCount is
 * fixed at 1, and the adapter keeps its one inflated view in a field, returning that same view
 * from every getView call. setCharm swaps the data and calls notifyDataSetChanged so the row is
 * rebound from the new value.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.MyCharm;

public class MyCharmAdapter extends UrlImageAdapter {

	private Context context;

	private MyCharm charm;

	/**
	 * The only row view, created on the first getView call with a null convertView and returned on
	 * every later call.
	 */
	private View view;
	private ViewHolder viewHolder;

	public MyCharmAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	protected String getUrl(int position) {
		return null;
	}

	@Override
	public Object getItem(int position) {
		return charm;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null && view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adaper_charmhead, null);
			viewHolder = new MyCharmAdapter.ViewHolder(view);
		}

		// Until setCharm supplies a value, the row keeps whatever the layout shows by default.
		if (charm != null) {
			viewHolder.setHead(charm.getId(), charm.getPic());
			viewHolder.setAgeAndSex(charm.getName());
			viewHolder.setRank(charm.getRank());
			viewHolder.setCharm(charm.getCharm());
		}

		return view;
	}

	public MyCharm getCharm() {
		return charm;
	}

	public void setCharm(MyCharm wealth) {
		this.charm = wealth;
		notifyDataSetChanged();
	}

	/**
	 * Not static, so setHead can call the outer adapter's inherited setBitmap.
	 */
	class ViewHolder {
		ImageView head;
		TextView name;
		TextView rank;
		TextView wealth;

		public ViewHolder(View view) {
			head = (ImageView) view.findViewById(R.id.head);
			name = (TextView) view.findViewById(R.id.name);
			rank = (TextView) view.findViewById(R.id.rank);
			wealth = (TextView) view.findViewById(R.id.charm);
		}

		// 显示头像
		public void setHead(String imUser, String avatarurl) {
			// Passes the URL and a default drawable to the inherited setBitmap.
			setBitmap(head, avatarurl, R.drawable.avatar_default_130);
		}

		// 设置名称
		public void setAgeAndSex(String name) {
			this.name.setText(name);
		}

		// 设置排行
		public void setRank(String rank) {
			this.rank.setText(rank);
		}

		// 设置点亮数
		public void setCharm(int wealth) {
			// String.valueOf is needed because setText(int) would read the count as a resource id.
			this.wealth.setText(String.valueOf(wealth));
		}

	}

}
