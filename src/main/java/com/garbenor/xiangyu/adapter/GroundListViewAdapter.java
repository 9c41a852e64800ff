/*
 * Binds one GroundUser per list row: avatar, name, optional time, online status, an age badge
 * coloured by sex, distance and signature text. Views are looked up once per inflated row and
 * cached in a ViewHodler tag, then rebound on every call. Items are read through getItem and cast
 * to GroundUser.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.Sex;
import com.garbenor.xiangyu.model.GroundUser;

public class GroundListViewAdapter extends UrlImageAdapter<GroundUser> {
	
	
	
	
	/**
	 * Supplied by the constructor and used to inflate rows.
	 */
	private Context context;
	
	
	public GroundListViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	protected String getUrl(int position) 
	{
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHodler viewHodler;
		if(convertView==null)
		{
			viewHodler=new ViewHodler();
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_ground_listviewitem, null);
			viewHodler.headImageView=(ImageView) convertView.findViewById(R.id.headImage);
			viewHodler.lableImageView=(ImageView) convertView.findViewById(R.id.lable);
			viewHodler.name=(TextView) convertView.findViewById(R.id.name);
			viewHodler.time=(TextView) convertView.findViewById(R.id.time);
			viewHodler.online=(TextView) convertView.findViewById(R.id.online);
			viewHodler.age_sex=(TextView) convertView.findViewById(R.id.age_sex);
			viewHodler.distance=(TextView) convertView.findViewById(R.id.distance);
			viewHodler.infor=(TextView) convertView.findViewById(R.id.infor);
			convertView.setTag(viewHodler);
		}
        else{
        	viewHodler=(ViewHodler) convertView.getTag();
        }
		Object object = getItem(position);
		GroundUser ground = (GroundUser) object;
		// Falls back to the default avatar drawable when the picture cannot be shown.
		setBitmap(viewHodler.headImageView, ground.getPic(), R.drawable.avatar_default_130);
		viewHodler.headImageView.setTag(ground);
		viewHodler.name.setText(ground.getName());
		// GONE collapses the time field, so rows without a time take no space for it, and a
		// recycled row that had one is hidden again.
		if (ground.haseTime()) {
			viewHodler.time.setVisibility(View.VISIBLE);
			viewHodler.time.setText(ground.getTime());
		} else {
			viewHodler.time.setVisibility(View.GONE);
		}
		viewHodler.online.setText(ground.getOnlineStatues());
		// Only the male int value gets the man badge; any other sex value, including unknown ones,
		// gets the woman badge.
		if (ground.getSex().getIntValue() == Sex.MALE.getIntValue()) {
			viewHodler.age_sex.setBackgroundResource(R.drawable.profiles_age_man);
		} else {
			viewHodler.age_sex.setBackgroundResource(R.drawable.profiles_age_woman);
		}
		// Appending an empty string turns the age into text; passing the int to setText would look
		// it up as a string resource id.
		viewHodler.age_sex.setText(ground.getAge()+"");
		viewHodler.distance.setText(ground.getDistanceStr());
		viewHodler.infor.setText(ground.getSign());
		return convertView;
		
	}

	class ViewHodler
	{
		ImageView headImageView=null;
		ImageView lableImageView=null;
		TextView name=null;
		TextView time=null;
		TextView online=null;
		TextView age_sex=null;
		TextView distance=null;
		TextView infor=null;
	}
}
