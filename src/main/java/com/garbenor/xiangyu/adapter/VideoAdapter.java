/*
 * Grid adapter for video thumbnails that can append an add tile and, in edit mode, shows a delete
 * button on each video. When the add tile is on, getCount and getItem extend the list with a
 * Fengcai.AddVideo placeholder, and getView draws any position past the real list as that tile.
 * Delete clicks go to the OnChildViewClickListener with the tapped video as the tag. The right
 * padding is computed once in the constructor from the screen width.
 */
package com.garbenor.xiangyu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.core.XApplication;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.BaseVideo;
import com.garbenor.xiangyu.model.Fengcai;

public class VideoAdapter<T extends BaseVideo> extends UrlImageAdapter<T> implements View.OnClickListener {
    
    
    private OnChildViewClickListener mOnChildViewClickListener;
    
    private boolean mIsEdit;
    private int mPaddingRight;
    
    private boolean mIsShowAdd;
    
    public VideoAdapter() {
        // Halves the width left after three 110 dp columns and a 10 dp margin. For example, on a
        // 1080 px screen where 110 dp is 330 px and 10 dp is 30 px, this gives (1080 - 990 - 30) /
        // 2 = 30 px.
        mPaddingRight = (XApplication.getScreenWidth()-SystemUtils.dipToPixel(XApplication.getApplication(), 110)*3
                -SystemUtils.dipToPixel(XApplication.getApplication(), 10))/2;
    }
    
    public void setShowAdd(boolean bShow) {
        mIsShowAdd = bShow;
        notifyDataSetChanged();
    }
    
    public void setIsEdit(boolean bEdit) {
        mIsEdit = bEdit;
        notifyDataSetChanged();
    }
    
    public boolean isEdit() {
        return mIsEdit;
    }
    
    public void setOnChildViewClickListener(OnChildViewClickListener l) {
        mOnChildViewClickListener = l;
    }
    
    @Override
    public int getCount() {
        // With the add tile on, an empty list still shows nothing, and one or two videos get one
        // extra slot (2 becomes 3). Three or more videos get no add slot.
        if (mIsShowAdd) {
            int count = super.getCount();
            if (count == 0) {
                count = 0;
            } else {
                if (count < 3) {
                    count++;
                }
            }
            return count;
        } else {
            return super.getCount();
        }
    }
    
    @Override
    public Object getItem(int position) {
        if (mIsShowAdd) {
            // Any position past the real list gets a new AddVideo placeholder on each call.
            if (mListObject.size() > position) {
                return super.getItem(position);
            } else {
                return new Fengcai.AddVideo();
            }
        } else {
            return super.getItem(position);
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The delete listener is attached only when a view is inflated; recycled views keep
            // it.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video, null);
            View viewDel = convertView.findViewById(R.id.ivDel);
            viewDel.setOnClickListener(this);
            convertView.setClickable(true);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.ivVideo);
        View viewDel = convertView.findViewById(R.id.ivDel);
        View viewPlay = convertView.findViewById(R.id.ivPlay);
        // Real video positions; the tag lets onClick pass this video to the listener.
        if (mListObject.size() > position) {
            BaseVideo v = (BaseVideo) getItem(position);
            viewDel.setTag(v);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewPlay.setVisibility(View.VISIBLE);
            if (mIsEdit) {
                viewDel.setVisibility(View.VISIBLE);
            } else {
                viewDel.setVisibility(View.GONE);
            }
            setBitmap(iv, v.getThumbPic(), 0);
        } else {
            viewDel.setVisibility(View.GONE);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(R.drawable.add_photo_empty);
            viewPlay.setVisibility(View.GONE);
        }
        // Only the right padding is replaced, so the other three sides keep the layout's values.
        convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(), 
                mPaddingRight, convertView.getPaddingBottom());
        return convertView;
    }

    @Override
    protected String getUrl(int position) {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (mOnChildViewClickListener != null) {
            // Forwards the clicked view's tag and id so the listener can tell which video and
            // which control were tapped.
            mOnChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
        }
    }

}
