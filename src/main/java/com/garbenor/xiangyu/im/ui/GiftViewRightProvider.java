/*
 * Shows gift messages sent by the current user with the left provider's layout and binding.
 * acceptHandle is its only override, so the sender alone decides which provider takes a gift
 * message.
 */
package com.garbenor.xiangyu.im.ui;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.xiangyu.im.XHMessage;

public class GiftViewRightProvider extends GiftViewLeftProvider {

	public GiftViewRightProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == XHMessage.TYPE_GIFT;
	}
}
