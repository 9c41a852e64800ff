/*
 * Folds messages into recent-chat entries keyed by chat id. Each handled message overwrites the
 * entry's type, time and preview, so the last one handled wins. It also raises the unread count by
 * one when it came from someone else and is still unread. Names come from the sender only in
 * one-to-one chats.
 */
package com.garbenor.im.recentchatprovider;

import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.RecentChat;
import com.garbenor.im.RecentChatProvider;
import com.garbenor.im.XMessage;
import com.garbenor.xiangyu.R;

/**
 * Recent chats of messages: the chat's name, type, time, a preview of the last message, and one
 * more unread for each incoming message not read yet.
 */
public class XMessageRecentChatProvider implements RecentChatProvider {

	@Override
	public String getRecentChatId(Object obj) {
		return ((XMessage) obj).getChatId();
	}

	@Override
	public void handleRecentChat(RecentChat rc, Object obj) {
		XMessage xm = (XMessage) obj;
		// Group messages and messages without a user name keep the entry's current name.
		if (!xm.isFromGroup() && !TextUtils.isEmpty(xm.getUserName())) {
			rc.setName(xm.getUserName());
		}
		// An entry that still has no name shows its id.
		if (TextUtils.isEmpty(rc.getName())) {
			rc.setName(rc.getId());
		}
		rc.setActivityType(xm.getFromType());
		rc.setTime(xm.getSendTime());
		rc.setContent(getContent(xm));
		if (!xm.isFromSelf() && !xm.isReaded()) {
			rc.setUnreadMessageCount(rc.getUnreadMessageCount() + 1);
		}
	}

	/**
	 * The preview of xm shown in the list.
	 */
	public String getContent(XMessage xm) {
		int type = xm.getType();
		if (type == XMessage.TYPE_PHOTO) {
			return XApplication.getApplication().getString(R.string.im_preview_photo);
		} else if (type == XMessage.TYPE_VOICE) {
			return XApplication.getApplication().getString(R.string.im_preview_voice);
		} else if (type == XMessage.TYPE_VIDEO) {
			return XApplication.getApplication().getString(R.string.im_preview_video);
		} else if (type == XMessage.TYPE_LOCATION) {
			return XApplication.getApplication().getString(R.string.im_preview_location);
		}
		// Text and every type not listed above preview their content as is.
		return xm.getContent();
	}
}
