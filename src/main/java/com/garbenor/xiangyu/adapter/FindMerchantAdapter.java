/*
 * Supplies list cells that each show the name of one NameObject from the item set held by
 * SetBaseAdapter; a recycled cell is reused as it is, and only its text is replaced.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.NameObject;
import com.garbenor.xiangyu.R;

/**
 * The category and district cells of the Find screen, each showing its name.
 */
public class FindMerchantAdapter extends SetBaseAdapter<NameObject> {
	
	/**
	 * Context used only to get the LayoutInflater for new cells.
	 */
	private Context mContext;
	
	public FindMerchantAdapter(Context context){
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_fmallmerchant, null);
		}
		NameObject item = (NameObject) getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
		return convertView;
	}
}
