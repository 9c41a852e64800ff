/*
 * Shows visitor avatars as image-only cells. getView reuses or inflates a cell and loads the URL
 * from getUrl through the inherited setBitmap, with avatar_user as the placeholder, so getUrl is
 * the single place that maps a position to an avatar.
 */
package com.garbenor.xiangyu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.Fengcai;

public class HomePageVisitorAdapter extends UrlImageAdapter<Fengcai.Visitor>{
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_homepage_visitor, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivAvatar);
		setBitmap(iv, getUrl(position), R.drawable.avatar_user);
		return convertView;
	}

	@Override
	protected String getUrl(int position) {
		Fengcai.Visitor v = (Fengcai.Visitor) getItem(position);
		return v.getAvatarUrl();
	}

}
