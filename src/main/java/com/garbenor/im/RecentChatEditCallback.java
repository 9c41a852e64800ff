/*
 * Changes a recent chat in place; the manager then saves the chat and announces the change.
 */
package com.garbenor.im;

public interface RecentChatEditCallback {

	void onEditRecentChat(RecentChat rc);
}
