package com.garbenor.im;

/**
 * Turns objects of one class (registered by its name) into recent chat entries.
 */
public interface RecentChatProvider {

	/**
	 * The id of the recent chat obj belongs to.
	 */
	String getRecentChatId(Object obj);

	/**
	 * Brings rc up to date with obj.
	 */
	void handleRecentChat(RecentChat rc, Object obj);
}
