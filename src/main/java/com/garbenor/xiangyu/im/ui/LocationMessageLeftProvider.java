/*
 * Plugs into CommonViewProvider's row life cycle. acceptHandle claims received location messages,
 * and onCreateViewHolder supplies the holder subclass. onSetViewHolder adds the location layout
 * into the holder's content container, and onUpdateView writes the message content, the address
 * text, into it.
 */
package com.garbenor.xiangyu.im.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.xiangyu.R;

/**
 * Renders type 6 location messages from other users: the address text; a click on the content
 * opens the map. LocationMessageRightProvider takes the user's own.
 */
public class LocationMessageLeftProvider extends CommonViewProvider {

	protected static class LViewHolder extends CommonViewHolder{
		TextView mTextViewLocation;
	}
	
	public LocationMessageLeftProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// Messages sent by the user fail this test, so the same type can be handled by another
		// provider.
		return message.isFromSelf() == false && message.getType() == XMessage.TYPE_LOCATION;
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new LViewHolder();
	}

	@Override
	protected void onSetViewHolder(View v, CommonViewHolder viewholder, XMessage m) {
		// Runs the base setup first; the layout added below then goes into the holder's
		// mContentView.
		super.onSetViewHolder(v, viewholder, m);
		
		LViewHolder h = (LViewHolder) viewholder;
		View rootView = LayoutInflater.from(v.getContext()).inflate(R.layout.message_content_location, null);
		h.mTextViewLocation = (TextView) rootView.findViewById(R.id.tvLocation);
		h.mContentView.addView(rootView);
	}

	@Override
	protected void onUpdateView(CommonViewHolder holder, XMessage m) {
		((LViewHolder) holder).mTextViewLocation.setText(m.getContent());
	}
}
