/*
 * Renders each City in the adapter's set as a row inflated from adapter_fmcitylist, showing only
 * the city's name.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.City;

/**
 * The cities of the merchant city list, in the order given (sorted by first letter), one row per city.
 */
public class FMCityListAdapter extends SetBaseAdapter<City> {
	
	private Context mContext;
	
	public FMCityListAdapter(Context context){
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a recycled row is reused, and its name is set on every call
		// so it never shows a stale city.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_fmcitylist, null);
		}
		City city = (City) getItem(position);
		((TextView) convertView.findViewById(R.id.cityname)).setText(city.getCity());
		return convertView;
	}
}
