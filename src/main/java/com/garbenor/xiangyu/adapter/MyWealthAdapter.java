/*
 * Shows a single header row for one MyWealth value: avatar, name, rank and money. It reuses the
 * adaper_charmhead layout, so the money goes into the view with id charm. getCount is fixed at 1,
 * and one cached view is built once and returned on every getView call. setWealth replaces the
 * value and calls notifyDataSetChanged to rebind it.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.MyWealth;

public class MyWealthAdapter extends UrlImageAdapter {

	private Context context;
	
	private MyWealth wealth;
	
	/**
	 * The only row view; it is inflated once, when convertView is null, and reused on every later
	 * call.
	 */
	private View view;
	private ViewHolder viewHolder;
	
	public MyWealthAdapter(Context context) {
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
		return wealth;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null && view == null){
			view = LayoutInflater.from(context).inflate(R.layout.adaper_charmhead, null);
			viewHolder = new ViewHolder(view);
		}
		
		// Before setWealth is called, the row keeps the layout's default contents.
		if(wealth!=null){
    		viewHolder.setHead(wealth.getId(), wealth.getPic());
    		viewHolder.setAgeAndSex(wealth.getName());
    		viewHolder.setRank(wealth.getRank());
    		viewHolder.setWealth(wealth.getMoney());
		}
		
		return view;
	}

	
	public MyWealth getWealth() {
		return wealth;
	}

	public void setWealth(MyWealth wealth) {
		this.wealth = wealth;
		notifyDataSetChanged();
	}


	/**
	 * Not static, so setHead can call the outer adapter's inherited setBitmap.
	 */
	class ViewHolder{
	    ImageView head  ;
	    TextView  name ;
	    TextView  rank ;             //富豪排行
	    TextView wealth ;

		   public ViewHolder(View view) {
			   head = (ImageView)view.findViewById(R.id.head);
			   name = (TextView)view.findViewById(R.id.name);
			   rank = (TextView)view.findViewById(R.id.rank);
			   // The wealth text uses the layout's charm id, because this adapter shares the charm
			   // header layout.
			   wealth = (TextView)view.findViewById(R.id.charm);
		}

		// 显示头像
		   public void setHead(String imUser,String avatarurl){
			   setBitmap(head, avatarurl, R.drawable.avatar_default_130);
		   }
		   
		// 设置名称
		   public void setAgeAndSex(String name){
			   this.name.setText(name);
		   }
	        
	   //设置排行
	   public void setRank(String rank) {		
		   this.rank.setText(rank);
		}
	   
	   //设置财富值
	   public void setWealth(int wealth) {	
		  // String.valueOf keeps setText from treating the number as a resource id.
		  this.wealth.setText(String.valueOf(wealth));
		}
	   
	
	}
	
	


}
