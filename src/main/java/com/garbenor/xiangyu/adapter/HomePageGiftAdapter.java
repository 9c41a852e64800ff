/*
 * Shows gift entries as a picture plus a name. getView reuses a recycled cell when it is given
 * one, looks up the two views on each bind, and loads the gift URL through the inherited setBitmap
 * with default_pic_126 as the placeholder. getUrl gives the base class the same URL for each
 * position.
 */
package com.garbenor.xiangyu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.Fengcai;

public class HomePageGiftAdapter extends UrlImageAdapter<Fengcai.Gift>{
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_homepage_gift, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivGift);
		TextView tv = (TextView) convertView.findViewById(R.id.tvName);
		Fengcai.Gift g = (Fengcai.Gift) getItem(position);
		setBitmap(iv, g.getUrl(), R.drawable.default_pic_126);
		tv.setText(g.getName());
		
		return convertView;
	}

	@Override
	protected String getUrl(int position) {
		Fengcai.Gift g = (Fengcai.Gift) getItem(position);
		return g.getUrl();
	}


}
