/*
 * Renders image-text messages from others. onSetViewHolder injects the IViewHolder fields from
 * message_content_imgtext and adds that layout to the holder's content view. onUpdateView then
 * binds the content text and the picture for each message. Unlike the discount provider, this one
 * wires no click handling.
 */
package com.garbenor.xiangyu.im.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.xiangyu.R;
import com.garbenor.xiangyu.im.XHMessage;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ImgTextViewLeftProvider extends CommonViewProvider {

	/**
	 * These fields stay null until initInjectedView runs in onSetViewHolder.
	 */
	protected static class IViewHolder extends CommonViewHolder{
		@ViewInject(id=R.id.ivPic)
		ImageView mImageViewPic;
		@ViewInject(id=R.id.tvContent)
		TextView mTextViewContent;
	}
	
	public ImgTextViewLeftProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new IViewHolder();
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() == false && message.getType() == XHMessage.TYPE_IMGTEXT;
	}

	@Override
	protected void onSetViewHolder(View v, CommonViewHolder viewholder, XMessage m) {
		super.onSetViewHolder(v, viewholder, m);
		
		IViewHolder h = (IViewHolder) viewholder;
		View rootView = LayoutInflater.from(v.getContext()).inflate(R.layout.message_content_imgtext, null);
		FinalActivity.initInjectedView(h, rootView);
		h.mContentView.addView(rootView);
	}
	
	@Override
	protected void onUpdateView(CommonViewHolder holder, XMessage m) {
		IViewHolder h = (IViewHolder) holder;
		XHMessage xhm = (XHMessage) m;
		
		h.mTextViewContent.setText(xhm.getContent());
		// Uses the same placeholder drawable as the discount provider.
		XApplication.setBitmapEx(h.mImageViewPic, xhm.getUrl(), R.drawable.default_pic_126);
	}
	
}
