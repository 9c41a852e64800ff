/*
 * A base send action; a subclass overrides createXMessage to send a ready message, while null
 * leaves the action to the chat screen.
 */
package com.garbenor.im.ui;

import com.garbenor.im.XMessage;

/**
 * Something the chat edit view offers to send besides text (a photo, a location, ...).
 */
public class SendPlugin {

	/**
	 * The message this plugin sends at once, or null when the chat screen has to act on it.
	 */
	public XMessage createXMessage() {
		return null;
	}
}
