/*
 * Shows a grid of merchant photos and videos, one MerchantPhotoInfo per cell. Taps become
 * application events rather than callbacks: the delete icon posts Request_DelPhotoInfo with the
 * item, and the photo opens PhotoDetailActivity through Launch_Activity_IN_GROUP with the item in
 * a bundle. replace swaps in an updated item by id and redraws.
 */
package com.garbenor.xiangyu.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.view.RoundAngleSquareImageView;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.XHApplication;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.activity.PhotoDetailActivity;
import com.garbenor.xiangyu.model.MerchantPhotoInfo;

import net.tsz.afinal.FinalBitmap;

public class NormalListAdapter extends UrlImageAdapter<MerchantPhotoInfo> implements View.OnClickListener{
	private  class ViewHolder{
		RoundAngleSquareImageView mRoundAngleSquareImageView;
		ImageView mImageView,mImageViewDel;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated through getViewByRes with the application context rather than the parent's.
			convertView = getViewByRes(R.layout.adapter_normallist);
			holder.mRoundAngleSquareImageView = (RoundAngleSquareImageView) convertView
					.findViewById(R.id.ivPhoto);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.vedio);
			holder.mImageViewDel = (ImageView) convertView.findViewById(R.id.del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MerchantPhotoInfo info = (MerchantPhotoInfo) getItem(position);
		String path = info.getmPhotoPath();
		// Evicts any memory-cached bitmap for this path before loading, so an image changed on
		// disk under the same path is shown fresh.
		FinalBitmap  finalBitmap = FinalBitmap.create(parent.getContext());	
		finalBitmap.clearMemoryCache(path);
		setBitmap(holder.mRoundAngleSquareImageView, path, R.drawable.default_pic_add_126);
		
		if(!info.getmIsVideo()){
			holder.mImageView.setVisibility(View.GONE);
		}else{
			holder.mImageView.setVisibility(View.VISIBLE);
		}
		
		// Listeners are set on every bind, not only at inflation, because each one captures the
		// current row's info.
		holder.mImageViewDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidEventManager.getInstance().runEvent(XHEventCode.Request_DelPhotoInfo, info);
			}
		});
		holder.mRoundAngleSquareImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("new", false);
				bundle.putSerializable("info", info);
				AndroidEventManager.getInstance().runEvent(XHEventCode.Launch_Activity_IN_GROUP, 
						PhotoDetailActivity.class,bundle);
			}
		});
		return convertView;
	}
	
	public static interface OnItemClickListener{
		public void onItemClick(View view);
	}
	
	private OnItemClickListener mItemClickListener;
	
	@Override
	public void onClick(View v) {
		if(mItemClickListener != null){
			mItemClickListener.onItemClick(v);
		}
	}
	@Override
	protected String getUrl(int position) {
		return null;
	}

	
	public void setmItemClickListener(OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}
	private View getViewByRes(int resid){
		return LayoutInflater.from(XHApplication.getApplication().getApplicationContext())
				.inflate(resid, null);
	}

	/**
	 * Matches by getmId and replaces every entry with that id; with no match nothing changes, but
	 * the list still redraws.
	 */
	public void replace(MerchantPhotoInfo photoInfo){
		for(int i = 0;i < mListObject.size();i++){
			MerchantPhotoInfo info = mListObject.get(i);
			if(info.getmId().equals(photoInfo.getmId())){
				mListObject.set(i, photoInfo);
			}
		}
		notifyDataSetChanged();
	}
}
