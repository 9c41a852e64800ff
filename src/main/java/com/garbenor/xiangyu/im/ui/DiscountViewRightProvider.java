/*
 * Shows discount messages sent by the current user. It reuses the left provider's layout, binding
 * and click wiring and overrides only acceptHandle. Each discount message therefore matches
 * exactly one of the two providers.
 */
package com.garbenor.xiangyu.im.ui;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.xiangyu.im.XHMessage;

public class DiscountViewRightProvider extends DiscountViewLeftProvider {

	public DiscountViewRightProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == XHMessage.TYPE_DISCOUNT;
	}
	
}
