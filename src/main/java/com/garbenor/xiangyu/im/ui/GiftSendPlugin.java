/*
 * Adds nothing to SendPlugin except the static factory, which maps a Gift onto a new message from
 * the global message factory.
 */
package com.garbenor.xiangyu.im.ui;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.xiangyu.im.XHMessage;
import com.garbenor.xiangyu.model.Gift;

/**
 * The gift button of the chat bar. The chat screen opens the gift shop for it; a bought gift is
 * sent as the message createXMessage(Gift) builds.
 */
public class GiftSendPlugin extends SendPlugin{

	/**
	 * A normal gift message for g; the caller sets the receiver, time and direction.
	 */
	public static XMessage createXMessage(Gift g){
		// The cast needs IMGlobalSetting.msgFactory to build XHMessage objects for the gift type;
		// any other factory fails here with ClassCastException.
		XHMessage xm = (XHMessage) IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(),
				XHMessage.TYPE_GIFT);
		xm.setGiftId(g.getId());
		xm.setContent(g.getName());
		xm.setGiftSubType(XHMessage.GIFT_SUBTYPE_NORMAL);
		xm.setGiftCharm(g.getCharm());
		xm.setGiftPrice(g.getScore());
		xm.setUrl(g.getPic());
		return xm;
	}
}
