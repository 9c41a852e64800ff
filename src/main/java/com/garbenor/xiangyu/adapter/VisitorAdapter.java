/*
 * Grid of PicUrlObject pictures, each with a delete button that is shown and active only in edit
 * mode. getView reuses rows through a private ViewHolder, tags the delete button with the row's
 * item and loads the picture with mDefaultPicId as the fallback. onClick forwards the tagged item
 * to the OnChildViewClickListener.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.core.PicUrlObject;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.xiangyu.R;

public class VisitorAdapter<T extends PicUrlObject> extends UrlImageAdapter<T> implements View.OnClickListener {
    
    private OnChildViewClickListener mListener;
    private boolean mIsEdit;
    private int mDefaultPicId = R.drawable.avatar_user;
    
    public void setIsEdit(boolean bEdit) {
        mIsEdit = bEdit;
        notifyDataSetChanged();
    }
    
    /**
     * Does not redraw; the new fallback applies the next time rows are bound.
     */
    public void setDefaultPicId(int id) {
        mDefaultPicId = id;
    }
    
    public boolean isEdit() {
        return mIsEdit;
    }
    
    public void setOnChildViewClickListener(OnChildViewClickListener l) {
        mListener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_visitor, null);
            holder = new ViewHolder();
            holder.mImageViewPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
            holder.mViewDelete = convertView.findViewById(R.id.btnDelete);
            holder.mViewDelete.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        PicUrlObject v = (PicUrlObject) getItem(position);
        // The tag is reset on every bind, so a recycled row's button points at its current item.
        holder.mViewDelete.setTag(v);
        
        if (mIsEdit) {
            holder.mViewDelete.setVisibility(View.VISIBLE);
        } else {
            holder.mViewDelete.setVisibility(View.GONE);
        }
        
        // The picture is loaded by setBitmap rather than through getUrl, which returns null for
        // this reason.
        setBitmap(holder.mImageViewPhoto, v.getPicUrl(), mDefaultPicId);
        
        return convertView;
    }

    @Override
    protected String getUrl(int position) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored outside edit mode, even when a listener is set.
        if (mListener != null && mIsEdit) {
            mListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
        }
    }
    
    private static class ViewHolder {
        public ImageView mImageViewPhoto;
        public View mViewDelete;
    }

}
