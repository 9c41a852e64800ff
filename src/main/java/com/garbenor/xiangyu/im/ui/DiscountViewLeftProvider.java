/*
 * Renders discount messages received from others inside the common message frame. The base class
 * gets a DViewHolder from onCreateViewHolder. onSetViewHolder then inflates
 * message_content_discount into the holder's content view, injects its fields and wires the look
 * view. onUpdateView binds the text, the picture and the visibility of the click area for each
 * message. The right-side subclass reuses all of this and changes only the sender check.
 */
package com.garbenor.xiangyu.im.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.im.XHMessage;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class DiscountViewLeftProvider extends CommonViewProvider {

	/**
	 * These fields are filled by FinalActivity.initInjectedView from the ids in the annotations,
	 * so they stay null until onSetViewHolder runs.
	 */
	protected static class DViewHolder extends CommonViewHolder{
		@ViewInject(id=R.id.ivPic)
		ImageView mImageViewPic;
		@ViewInject(id=R.id.viewClick)
		View mViewClick;
		@ViewInject(id=R.id.tvLook)
		View mViewLook;
		@ViewInject(id=R.id.tvContent)
		TextView mTextViewContent;
	}
	
	public DiscountViewLeftProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new DViewHolder();
	}
	
	@Override
	protected void onUpdateView(CommonViewHolder holder, XMessage m) {
		DViewHolder h = (DViewHolder) holder;
		XHMessage xhm = (XHMessage) m;
		
		// The tag carries the message so the click listener, which is this provider, can tell
		// which message the look view belongs to. It is set on every bind so it matches the
		// message currently shown.
		h.mViewLook.setTag(xhm);
		h.mTextViewContent.setText(xhm.getContent());
		// default_pic_126 is passed alongside the url; the gift provider passes 0 instead.
		XApplication.setBitmapEx(h.mImageViewPic, xhm.getUrl(), R.drawable.default_pic_126);
		
		// The click area shows only when the message has an image-text event value. A null or
		// empty value hides it with GONE, so it takes no space.
		if (TextUtils.isEmpty(xhm.getImgTextEventValue())) {
			h.mViewClick.setVisibility(View.GONE);
		} else {
			h.mViewClick.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() == false && message.getType() == XHMessage.TYPE_DISCOUNT;
	}

	@Override
	protected void onSetViewHolder(View v, CommonViewHolder viewholder, XMessage m) {
		super.onSetViewHolder(v, viewholder, m);
		
		DViewHolder h = (DViewHolder) viewholder;
		// The layout is inflated without a parent so that it can be added further down with its
		// own LayoutParams.
		View rootView = LayoutInflater.from(v.getContext()).inflate(R.layout.message_content_discount, null);
		FinalActivity.initInjectedView(h, rootView);
		
		// Only the look view gets this provider as its listener; mViewClick gets no listener here.
		h.mViewLook.setOnClickListener(this);
		// The layout fills the width, wraps its height and is pinned to the top, with 7dp side
		// margins converted to pixels for the device density.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP;
		lp.leftMargin = SystemUtils.dipToPixel(v.getContext(), 7);
		lp.rightMargin = SystemUtils.dipToPixel(v.getContext(), 7);
		h.mContentView.addView(rootView, lp);
	}

	
}
