/*
 * The chat of a group, with the group id as chat id and the local user as sender.
 */
package com.garbenor.im.ui.simpleimpl;

import com.garbenor.im.XMessage;

/**
 * The chat of a group: messages show their senders' names.
 */
public class GroupChatActivity extends ChatActivity {

	@Override
	protected int getFromType() {
		return XMessage.FROMTYPE_GROUP;
	}
}
