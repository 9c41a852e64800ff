/*
 * Renders share comments, each with avatar, name, time and text, plus an edit bar of reply, report
 * and delete buttons that appears only on the row equal to the selected item. All three buttons
 * route to this adapter's onClick. It forwards the comment stored in the button's tag and the
 * button id to an OnChildViewClickListener. setSelectItem and setHasDelete both redraw so the edit
 * bar follows the new state.
 */
package com.garbenor.xiangyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.model.ShareComment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShareCommentAdapter extends UrlImageAdapter<ShareComment> implements View.OnClickListener
{
	/**
	 * Static and shared by all instances; SimpleDateFormat keeps mutable state, and here it is
	 * used only from getView.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
	
	private OnChildViewClickListener mListener;
	/**
	 * While null, no row shows its edit bar, since no comment equals null.
	 */
	private ShareComment mSelectItem;
	private boolean mHasDelete = true;
	
	public void setSelectItem(ShareComment item)
	{
		mSelectItem = item;
		notifyDataSetChanged();
	}
	
	public void setHasDelete(boolean bHas)
	{
		mHasDelete = bHas;
		notifyDataSetChanged();
	}
	
	public ShareComment getSelectItem()
	{
		return mSelectItem;
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener listener)
	{
		mListener = listener;
	}
	
	@Override
	protected String getUrl(int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_commentshare_comment, null);
			holder = new ViewHolder();
			holder.mViewEdit = convertView.findViewById(R.id.viewEdit);
			holder.mImageViewAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
			holder.mTextViewName = (TextView)convertView.findViewById(R.id.tvName);
			holder.mTextViewTime = (TextView)convertView.findViewById(R.id.tvTime);
			holder.mTextViewInfo = (TextView)convertView.findViewById(R.id.tvContent);
			holder.mBtnReply = convertView.findViewById(R.id.btnReply);
			holder.mBtnReport = convertView.findViewById(R.id.btnReport);
			holder.mBtnDelete = convertView.findViewById(R.id.btnDelete);
			
			// Click listeners are attached once per inflated row; the comment is identified at
			// click time through the tags set on each bind.
			holder.mBtnReply.setOnClickListener(this);
			holder.mBtnReport.setOnClickListener(this);
			holder.mBtnDelete.setOnClickListener(this);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		ShareComment sc = (ShareComment)getItem(position);
		holder.mBtnReply.setTag(sc);
		holder.mBtnReport.setTag(sc);
		holder.mBtnDelete.setTag(sc);
		
		setBitmap(holder.mImageViewAvatar, sc.getUserPic(), R.drawable.avatar_user);
		holder.mTextViewName.setText(sc.getUserName());
		// getTime is in seconds; multiplying by 1000L converts it to milliseconds in long
		// arithmetic, so a value of 90 becomes 90000 ms after the epoch.
		holder.mTextViewTime.setText(df.format(new Date(sc.getTime() * 1000L)));
		
		if(sc.isReply()){
			Context context = parent.getContext();
			// Reply comments get the localized reply word, a space, the replied-to name and a
			// colon in front of the text.
			holder.mTextViewInfo.setText(context.getString(R.string.reply)+" "+sc.getOName()+":"+sc.getInfo());
		}else{
			holder.mTextViewInfo.setText(sc.getInfo());
		}
		
		if(sc.equals(mSelectItem)){
			holder.mViewEdit.setVisibility(View.VISIBLE);
			if(mHasDelete){
				holder.mBtnDelete.setVisibility(View.VISIBLE);
			}else{
				holder.mBtnDelete.setVisibility(View.GONE);
			}
			
			// The report button is hidden on comments whose user id IMKernel.isLocalUser reports
			// as the local user.
			if(IMKernel.isLocalUser(sc.getUserId())){
				holder.mBtnReport.setVisibility(View.GONE);
			}else{
				holder.mBtnReport.setVisibility(View.VISIBLE);
			}
		}else{
			holder.mViewEdit.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private static class ViewHolder{
		public View mBtnDelete;
		public View mBtnReport;
		public View mBtnReply;
		public View mViewEdit;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewTime;
		public TextView mTextViewInfo;
	}
	
	/**
	 * v.getTag() is the ShareComment bound to that button's row, and v.getId() tells which of the
	 * three buttons was tapped.
	 */
	public void onClick(View v) {
		if(mListener != null){
			mListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}
}
