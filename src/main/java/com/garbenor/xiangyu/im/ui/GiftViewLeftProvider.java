/*
 * Renders gift messages received from others. onSetViewHolder inflates message_content_gift once
 * into the holder's content view and finds the four views by id. onUpdateView then fills the icon,
 * name, price and charm from the XHMessage. The right-side provider inherits all of this except
 * the sender check.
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

public class GiftViewLeftProvider extends CommonViewProvider {

	public GiftViewLeftProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() == false && message.getType() == XHMessage.TYPE_GIFT;
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new GViewHolder();
	}

	@Override
	protected void onSetViewHolder(View v, CommonViewHolder viewholder, XMessage m) {
		super.onSetViewHolder(v, viewholder, m);
		
		GViewHolder gHolder = (GViewHolder) viewholder;
		// Inflated without a parent and added with the content view's default layout params, so it
		// gets no margins, unlike the discount layout.
		View rootView = LayoutInflater.from(v.getContext()).inflate(R.layout.message_content_gift, null);
		gHolder.mImageViewGift = (ImageView)rootView.findViewById(R.id.ivGift);
		gHolder.mTextViewName = (TextView)rootView.findViewById(R.id.tvName);
		gHolder.mTextViewPrice = (TextView)rootView.findViewById(R.id.tvPrice);
		gHolder.mTextViewCharm = (TextView)rootView.findViewById(R.id.tvCharm);
		gHolder.mContentView.addView(rootView);
	}
	
	@Override
	protected void onUpdateView(CommonViewHolder holder, XMessage m) {
		GViewHolder gHolder = (GViewHolder) holder;
		XHMessage xhm = (XHMessage) m;
		// Passes 0 rather than a placeholder drawable.
		XApplication.setBitmapEx(gHolder.mImageViewGift, xhm.getUrl(), 0);
		gHolder.mTextViewName.setText(xhm.getGiftName());
		// Joins the label string and the raw value; e.g. a price of 50 shows the price label
		// followed by 50.
		gHolder.mTextViewPrice.setText(XApplication.getApplication().getString(R.string.price_with_colon) + xhm.getGiftPrice());
		// Inserts a "+" between the label and the value, so a charm of 10 shows the charm label
		// followed by "+10".
		gHolder.mTextViewCharm.setText(XApplication.getApplication().getString(R.string.charm_with_colon) + "+" + xhm.getGiftCharm());
	}

	/**
	 * These are public fields set by findViewById in onSetViewHolder rather than by annotation
	 * injection.
	 */
	protected static class GViewHolder extends CommonViewHolder{
		public ImageView mImageViewGift;
		public TextView mTextViewName;
		public TextView mTextViewPrice;
		public TextView mTextViewCharm;
	}
}
