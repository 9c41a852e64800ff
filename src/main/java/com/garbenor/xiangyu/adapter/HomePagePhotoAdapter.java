/*
 * Shows picture objects as photo cells, optionally followed by one extra cell for adding a photo.
 * getCount and getItem decide whether that extra cell exists, and getView draws a real photo for
 * positions inside mListObject and the add placeholder for any position past its end. setShowAdd
 * refreshes the list after switching the add cell on or off.
 */
package com.garbenor.xiangyu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.Fengcai;

public class HomePagePhotoAdapter<T extends PicUrlObject> extends UrlImageAdapter<T>{
	
	private boolean mIsShowAdd;
	private int mDefaultPicId = R.drawable.default_pic_126;
	
	public void setShowAdd(boolean bShow){
		mIsShowAdd = bShow;
		notifyDataSetChanged();
	}
	
	public void setDefaultPicId(int id){
		mDefaultPicId = id;
	}

	@Override
	public int getCount() {
		int count;
		if(mIsShowAdd){
			count = super.getCount();
			// An extra "add" cell is appended while fewer than 4 photos are shown
			if(count == 0){
				return 0;
			}else if(count < 4){
				// For example, 2 photos give 3 cells, with position 2 as the add cell; 4 or more
				// photos get no add cell, and an empty list returns 0 even while mIsShowAdd is
				// set.
				return count + 1;
			}
		}
		count = super.getCount();
		return count;
	}

	@Override
	public Object getItem(int position) {
		
		// Positions past the end of mListObject return a new Fengcai.AddPhoto marker, but only
		// while the add cell is enabled.
		return mIsShowAdd ? (mListObject.size() > position ? super.getItem(position) : new Fengcai.AddPhoto()) : super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_homepage_photo, null);
		}
		
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivPhoto);
		View viewTip = convertView.findViewById(R.id.viewTip);
		if(mListObject.size() > position){
			PicUrlObject p = (PicUrlObject) getItem(position);
			iv.setScaleType(ScaleType.CENTER_CROP);
			XApplication.setBitmapEx(iv, p.getPicUrl(), mDefaultPicId);
			// Only the fourth photo (position 3) shows the viewTip overlay; every other photo
			// hides it, which also clears it from recycled cells.
			if(position == 3){
				viewTip.setVisibility(View.VISIBLE);
			}else{
				viewTip.setVisibility(View.GONE);
			}
		}else{
			iv.setScaleType(ScaleType.FIT_XY);
			viewTip.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.add_photo_empty);
		}
		
		return convertView;
	}

	@Override
	protected String getUrl(int position) {
		// Returns null, because getView loads each photo itself through XApplication.setBitmapEx.
		return null;
	}


}
