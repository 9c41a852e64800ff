/*
 * Fits CommonViewProvider's life cycle for received text. acceptHandle picks those messages, and
 * onCreateViewHolder returns a holder with a text field. onSetViewHolder inflates the text layout
 * into the holder's content container, and onUpdateView writes the message content into it.
 */
package com.garbenor.xiangyu.im.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.xiangyu.R;

/**
 * Renders type 1 text messages from other users; TextViewRightProvider takes the user's own.
 */
public class TextViewLeftProvider extends CommonViewProvider {

	protected static class TViewHolder extends CommonViewHolder{
		TextView mTextViewContent;
	}
	
	/**
	 * Inflation uses this Activity instead of the row's own context, unlike the video and location
	 * providers.
	 */
	private Activity mActivity;
	
	public TextViewLeftProvider(Activity activity, IMMessageViewProvider.OnViewClickListener l) {
		super(l);
		mActivity = activity;
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// Sent text messages fail this test and go to another provider.
		return message.isFromSelf() == false && message.getType() == XMessage.TYPE_TEXT;
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new TViewHolder();
	}

	@Override
	protected void onSetViewHolder(View v, CommonViewHolder viewholder, XMessage m) {
		super.onSetViewHolder(v, viewholder, m);
		
		TViewHolder h = (TViewHolder) viewholder;
		View rootView = LayoutInflater.from(mActivity).inflate(R.layout.message_content_text, null);
		h.mTextViewContent = (TextView) rootView.findViewById(R.id.tvContent);
		h.mContentView.addView(rootView);
	}

	@Override
	protected void onUpdateView(CommonViewHolder holder, XMessage m) {
		((TViewHolder) holder).mTextViewContent.setText(m.getContent());
	}
}
