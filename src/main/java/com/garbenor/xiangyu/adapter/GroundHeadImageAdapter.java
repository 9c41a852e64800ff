/*
 * Shows user avatars in a horizontal gallery, one head image per GroundUser, and reports taps on
 * an avatar to an OnChildViewClickListener. getView binds the user as the image's tag and loads
 * its picture, while onClick reads that tag back. The context given to the constructor is used to
 * inflate every item.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.GroundUser;

public class GroundHeadImageAdapter extends UrlImageAdapter<GroundUser> implements
		OnClickListener{
	/**
	 * Used for inflation instead of the parent's context.
	 */
	private Context context=null;
	public GroundHeadImageAdapter(Context context) {
		this.context = context;
	}


	private OnChildViewClickListener childViewClickListener=null;
	
	public void setChildViewClickListener(OnChildViewClickListener childViewClickListener) {
		this.childViewClickListener = childViewClickListener;
	}

	@Override
	protected String getUrl(int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_ground_galleryheadview, null);
			viewHolder.headImageView=(RoundAngleImageView) convertView.findViewById(R.id.imageview);
			viewHolder.LableImageView=(ImageView) convertView.findViewById(R.id.lable);
			// Only the head image is clickable; the label image gets no listener.
			viewHolder.headImageView.setOnClickListener(this);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// The stored item is cast back to GroundUser, so the list must hold only GroundUser
		// objects.
		GroundUser ground =(GroundUser) getItem(position);
		// Entries with an empty id, such as the placeholder that
		// GroundListViewGalleryitemAdapter.update puts first, get no background here, and their
		// tag and image are cleared.
		if(!TextUtils.isEmpty(ground.getId())){
			viewHolder.headImageView.setTag(ground);
			viewHolder.headImageView.setBackgroundColor(Color.WHITE);
			setBitmap(viewHolder.headImageView, ground.getPic(), R.drawable.avatar_default_130);
		}
		else{
			viewHolder.headImageView.setTag(null);
			viewHolder.headImageView.setImageDrawable(null);
		}
		return convertView;
	}
	class ViewHolder{
		RoundAngleImageView headImageView=null;
		ImageView LableImageView=null;
	}

	@Override
	public void onClick(View v) {
		// An entry with an empty id has a null tag, so the listener is still called but receives a
		// null item for it.
		GroundUser ground =(GroundUser) v.getTag();
		if(childViewClickListener!=null){
			childViewClickListener.onChildViewClicked(this, ground, v.getId(), v);
		}
	}
	
}
