/*
 * Lays out photos in rows of three. getCount caps the list at maxCount and then counts rows,
 * getItem returns a row's slice of up to three photos, and getView fills three frame slots and
 * hides the unused ones. A click on a slot sends the Photo stored in that slot's tag to
 * OnPictureClick.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.Photo;

import java.util.ArrayList;
import java.util.List;

public class NewPhotoAdapter extends UrlImageAdapter<Photo> implements View.OnClickListener {

	/**
	 * Slots per row; ViewHolder builds exactly three Holders from fixed ids, so NUM must match
	 * that.
	 */
	private final int NUM = 3;
	
	private Context context = null;
	private OnPictureClick onPictureClick = null;
	/**
	 * Defaults to 0, so getCount returns 0 and no rows show until setMaxCount is called.
	 */
	private int maxCount = 0;
	
	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public NewPhotoAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected String getUrl(int position) {
		return null;
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		
		if(count > maxCount){
			count =  maxCount;
		}
		if(count > 0){	
			// Rounds up: 7 photos give 7/3 = 2 plus 1 = 3 rows, while 6 give exactly 2.
			count = (count/NUM+(count%NUM==0?0:1));
		}
		return count;
	}
	
	/**
	 * Counts every photo, ignoring maxCount.
	 */
	public int getAllCount() {
		return mListObject.size();
	}
	
	public int getShowCount() {
		return mListObject.size() > maxCount?maxCount:mListObject.size();
	}
	
	
	@Override
	public Object getItem(int position) {
		List<Photo> list = null;
		if(getShowCount() > 0){
			// count is the index of the last photo shown.
			int count = getShowCount() - 1;
			int start = position * NUM;
			int end = start + NUM - 1;	
			list = new ArrayList<Photo>();
			// With 7 shown and position 2: start 6, end 8 is clipped to 6, and subList(6, 7)
			// yields one photo.
			if(end > count){
				end = count;
			}
			// subList excludes its end index, hence end + 1; the slice is copied into a new list.
			list.addAll(mListObject.subList(start, end + 1));//如果有果单到单，第二个参数取不到
		}
		
		// Null when no photos are shown; getView only asks for row positions, which exist only
		// when the count is above zero.
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_new_photo, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}		
		List<Photo> photos = (List<Photo>) getItem(position);
				
		int n = 0;
		for(Photo photo:photos){
			viewHolder.lists.get(n).frameLayout.setVisibility(View.VISIBLE);
			viewHolder.lists.get(n).imageView.setVisibility(View.VISIBLE);
			setBitmap(viewHolder.lists.get(n).imageView, photo.getPic(),R.drawable.pic_default);
			viewHolder.lists.get(n).frameLayout.setTag(photo);
			n++;
		}
		
		for(;n < NUM;n++){
			// INVISIBLE keeps the empty slots' space in the layout, so filled slots stay in their
			// column positions.
			viewHolder.lists.get(n).frameLayout.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder{
		List<Holder> lists = new ArrayList<Holder>(NUM);
		
		public ViewHolder(View view){
			lists.add(new Holder((FrameLayout)view.findViewById(R.id.new_image1)));
			lists.add(new Holder((FrameLayout)view.findViewById(R.id.new_image2)));
			lists.add(new Holder((FrameLayout)view.findViewById(R.id.new_image3)));
		}
	}
	
	class Holder{	
		 FrameLayout frameLayout= null;
		 ImageView imageView = null;
		 
		public Holder(FrameLayout frameLayout){
			this.frameLayout = frameLayout;
			imageView = (ImageView)frameLayout.findViewById(R.id.head);		
			// Every slot's frame sends clicks to the adapter; its tag holds the Photo set in
			// getView.
			frameLayout.setOnClickListener(NewPhotoAdapter.this);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(onPictureClick != null){
			onPictureClick.onPicItemClick((Photo)v.getTag());
		}	
	}

	public void setOnPictureClick(OnPictureClick onPictureClick) {
		this.onPictureClick = onPictureClick;
	}
	
    public interface OnPictureClick {

    	public void onPicItemClick(Photo photo);
    }	
}
