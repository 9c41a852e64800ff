package com.garbenor.im.ui.simpleimpl;

import com.garbenor.im.XMessage;

/**
 * The chat with one user.
 */
public class SingleChatActivity extends ChatActivity {

	@Override
	protected int getFromType() {
		return XMessage.FROMTYPE_SINGLE;
	}
}
