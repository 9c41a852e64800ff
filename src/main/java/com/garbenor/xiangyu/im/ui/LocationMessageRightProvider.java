/*
 * Accepts location messages of type XMessage.TYPE_LOCATION sent by the current user. It inherits
 * everything else from LocationMessageLeftProvider and passes the listener through unchanged.
 */
package com.garbenor.xiangyu.im.ui;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;

public class LocationMessageRightProvider extends LocationMessageLeftProvider {

	public LocationMessageRightProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == XMessage.TYPE_LOCATION;
	}
}
