/*
 * Shows image-text messages sent by the current user and reuses the left provider's layout and
 * binding. Only the sender check in acceptHandle differs.
 */
package com.garbenor.xiangyu.im.ui;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.xiangyu.im.XHMessage;

public class ImgTextViewRightProvider extends ImgTextViewLeftProvider {

	public ImgTextViewRightProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == XHMessage.TYPE_IMGTEXT;
	}
	
}
