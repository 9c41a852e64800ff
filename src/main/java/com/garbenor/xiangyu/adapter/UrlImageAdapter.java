/*
 * Base list adapter that shows one square ImageView per item, with each subclass supplying the
 * image URL through getUrl. loadBitmap asks XHApplication for the bitmap and, when downloading is
 * allowed, passes this adapter as the callback. onBitmapDownloadSuccess then refreshes the whole
 * list when an image arrives. setBitmap instead passes an ImageView, URL and fallback resource to
 * XApplication.setBitmapEx.
 */
package com.garbenor.xiangyu.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.UrlBitmapDownloadCallback;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.XHApplication;

public abstract class UrlImageAdapter<E> extends SetBaseAdapter<E>
			implements EventManager.OnEventListener,UrlBitmapDownloadCallback{
	
	/**
	 * Side length in pixels of each default cell: 100 dp converted by SystemUtils.dipToPixel.
	 */
	protected int mMaxSize = SystemUtils.dipToPixel(XApplication.getApplication(), 100);
	
	protected abstract String getUrl(int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = new ImageView(parent.getContext());
			((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setLayoutParams(generateLayoutParams());
		}
		ImageView iv = (ImageView) convertView;
		String url = getUrl(position);
		iv.setImageBitmap(loadBitmap(url));
		return convertView;
	}
	
	protected Bitmap loadBitmap(String url){
		return loadBitmap(url,true);
	}
	
	protected boolean setBitmap(ImageView iv,String url,int resid){
		XApplication.setBitmapEx(iv,url,resid);
		// Always returns false, so the result says nothing about whether the image loaded.
		return false;
	}
	
	protected Bitmap loadBitmap(String url,boolean bDownload){
		// Passing null as the callback means that no list refresh follows a download.
		return XHApplication.loadBitmap(url, bDownload?this:null);
	}
	
	protected ViewGroup.LayoutParams generateLayoutParams() {
		return new AbsListView.LayoutParams(mMaxSize,mMaxSize);
	}

	@Override
	public void onEventRunEnd(Event event) {		
	}

	@Override
	public void onBitmapDownloadSuccess(String url) {
		notifyDataSetChanged();
	}

	
}
