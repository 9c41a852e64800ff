/*
 * Customises common chat message rows. onSetViewHolder caches extra child views in the holder's
 * SparseArray and computes two static pixel margins the first time it runs. onUpdateView reads
 * those cached views to show the send time, restyle group rows, and choose the status view's
 * visibility and background, so it needs onSetViewHolder to have run on the same holder first. The
 * other boolean hooks here just return false. A chosen bubble id is kept statically, and setting
 * it raises the IM_BubbleChanged event.
 */
package com.garbenor.xiangyu.im.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.im.ui.messageviewprovider.CommonViewProviderDelegate;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.im.XHMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XHCommonViewProviderDelegate implements CommonViewProviderDelegate{

	/**
	 * One static formatter gives a 24-hour time such as 14:05, using the default locale read when
	 * the class loads.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("HH:mm",Locale.getDefault());
	private static String mUseBubbleId;
	/**
	 * The value -1 means not yet computed; both margins are filled on the first onSetViewHolder
	 * call and then shared by every row.
	 */
	private static int mGroupAvatarMarginTop = -1;
	private static int mContentViewMarginTop = -1;
	
	/**
	 * The id is stored before the event runs, so handlers that call getUseBubbleID see the new
	 * value.
	 */
	public static void useBubbleId(String id){
		mUseBubbleId = id;
		AndroidEventManager.getInstance().runEvent(EventCode.IM_BubbleChanged);
	}
	
	/**
	 * Unlike useBubbleId, clearing the id raises no IM_BubbleChanged event.
	 */
	public static void resetBubbleId(){
		mUseBubbleId = null;
	}
	
	public static String getUseBubbleID(){
		return mUseBubbleId;
	}
	
	@Override
	public boolean onSetViewHolder(CommonViewProvider.CommonViewHolder holder, View convertView,
			XMessage xm,View.OnClickListener OCListener) {
		holder.mMapIdToView = new SparseArray<View>();
		holder.mMapIdToView.put(R.id.tvStatus, convertView.findViewById(R.id.tvStatus));
		holder.mMapIdToView.put(R.id.tvTimeEx, convertView.findViewById(R.id.tvTimeEx));
		holder.mMapIdToView.put(R.id.viewBackground, convertView.findViewById(R.id.viewBackground));
		holder.mMapIdToView.put(R.id.viewStatus, convertView.findViewById(R.id.viewStatus));
		// tvTimeRight is cached only for self-sent messages, and onUpdateView reads it only when
		// isFromSelf is true.
		if(xm.isFromSelf()){
			holder.mMapIdToView.put(R.id.tvTimeRight, convertView.findViewById(R.id.tvTimeRight));
		}
		
		if(mGroupAvatarMarginTop == -1){
			mGroupAvatarMarginTop = SystemUtils.dipToPixel(XApplication.getApplication(), 2);
		}
		if(mContentViewMarginTop == -1){
			mContentViewMarginTop = SystemUtils.dipToPixel(XApplication.getApplication(), 15);
		}
		
		return false;
	}

	@Override
	public boolean onSetViewTag(CommonViewProvider.CommonViewHolder holder, XMessage xm) {
		return false;
	}

	@Override
	public boolean onUpdateSendStatus(CommonViewProvider.CommonViewHolder holder, XMessage xm) {
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onUpdateView(CommonViewProvider.CommonViewHolder holder, XMessage xm) {
		TextView tv = (TextView)holder.mMapIdToView.get(R.id.tvStatus); 
		
		TextView tvTime = (TextView)holder.mMapIdToView.get(R.id.tvTimeEx);
		// getSendTime is passed to Date, which expects epoch milliseconds.
		tvTime.setText(df.format(new Date(xm.getSendTime())));
		
		if(xm.isFromGroup()){
			XHMessage xhm = (XHMessage) xm;
			String quoteId = xhm.getQuoteUserId();
			// A quoted user appends "@" and their name to the nickname, for example "Tom" becomes
			// "Tom@Ann".
			if(!TextUtils.isEmpty(quoteId)){
				holder.mTextViewNickname.setText(holder.mTextViewNickname.getText()+"@"+xhm.getQuoteUserName());
			}
			// INVISIBLE hides the nickname but keeps its layout space; its text, including any @
			// suffix, is copied into tvTimeRight.
			if(xm.isFromSelf()){
				holder.mTextViewNickname.setVisibility(View.INVISIBLE);
				((TextView)holder.mMapIdToView.get(R.id.tvTimeRight)).setText(holder.mTextViewNickname.getText());
			}
			
			// The content view's own background and padding are cleared because group rows draw
			// their bubble on viewBackground instead.
			holder.mContentView.setBackgroundResource(0);
			holder.mContentView.setPadding(0,0,0,0);
			tvTime.setShadowLayer(0,0,0, Color.TRANSPARENT);
			tvTime.setTextColor(0xff1b1b1b);
			
			if(xm.isFromSelf()){
				holder.mMapIdToView.get(R.id.viewBackground).setBackgroundResource(R.drawable.chat_bg_blue);
			}else {
				holder.mMapIdToView.get(R.id.viewBackground).setBackgroundResource(R.drawable.chat_bg_white);
			}
			
			// These casts need each parent to supply MarginLayoutParams; the avatar and status
			// view get the 2dp margin, the content view the 15dp one.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.mImageViewAvatar.getLayoutParams();
			lp.topMargin = mGroupAvatarMarginTop;
			holder.mImageViewAvatar.setLayoutParams(lp);
			
			lp = (ViewGroup.MarginLayoutParams) holder.mContentView.getLayoutParams();
			lp.topMargin = mContentViewMarginTop;
			holder.mContentView.setLayoutParams(lp);
			
			View viewStatus = holder.mMapIdToView.get(R.id.viewStatus);
			lp = (ViewGroup.MarginLayoutParams) viewStatus.getLayoutParams();
			lp.topMargin = mGroupAvatarMarginTop;
			viewStatus.setLayoutParams(lp);
		}else {
			// Non-group rows hide the nickname entirely with GONE.
			holder.mTextViewNickname.setVisibility(View.GONE);
		}
		
		// A visible warning or retry button hides the status view and ends the update early.
		if(holder.mViewWarning.getVisibility() == View.VISIBLE || holder.mButton.getVisibility() == View.VISIBLE){
			tv.setVisibility(View.GONE);
			return;
		}
		
		// Read status is shown only for one-to-one chats; every other source hides it.
		if(xm.getFromType() == XMessage.FROMTYPE_SINGLE){
			boolean bShowStatus = true;
			// Only photo and voice uploads hide the status; every other type keeps it visible.
			if(xm.getType() == XMessage.TYPE_PHOTO){
				if(xm.isPhotoUploading()){
					bShowStatus = false;
				}
			}else if(xm.getType() == XMessage.TYPE_VOICE){
				if(xm.isVoiceUploading()){
					bShowStatus = false;
				}
			}
			if(bShowStatus){
				tv.setVisibility(View.VISIBLE);
			}else {
				tv.setVisibility(View.GONE);
			}
			
			if(xm.isFromSelf()){
				// An extra string of "true" marks the message as read, whether or not the send
				// succeeded.
				if("true".equals(xm.getExtString())){
					tv.setBackgroundResource(R.drawable.chat_bg_read);
				}else {
					if(xm.isSendSuccess()){
						// Sent messages whose user id is "admin" show the read background straight
						// away.
						if("admin".equals(xm.getUserId())){
							tv.setBackgroundResource(R.drawable.chat_bg_read);
						}else {
							tv.setBackgroundResource(R.drawable.chat_bg_sent);
						}
					}else {
						// A failed send clears the text but leaves whatever background was already
						// set.
						tv.setText(null);
					}
				}
			}
		}else {
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onSetContentViewBackground(CommonViewProvider.CommonViewHolder holder,
			XMessage xm) {
		return false;
	}

}
