/*
 * A plain mutable holder. The id comes from NameObject through the constructor, and
 * RecentChatManager fills in the rest through its providers and saves it.
 */
package com.garbenor.im;

import com.garbenor.core.NameObject;

/**
 * One entry of the recent chats list: a user or group chat, its last message and unread count.
 * Activity type 1 is a single chat, 2 a group chat.
 */
public class RecentChat extends NameObject {

	private static final long serialVersionUID = 1L;

	private int mActivityType;
	/**
	 * The sort key of RecentChatManager.getAllRecentChat, where larger values come first.
	 */
	private long mTime;
	private String mContent;
	/**
	 * Summed over all chats for the unread total, and set to 0 by the clearUnreadMessageCount
	 * methods.
	 */
	private int mUnreadMessageCount;

	public RecentChat(String id) {
		super(id);
	}

	public int getActivityType() {
		return mActivityType;
	}

	public void setActivityType(int activityType) {
		mActivityType = activityType;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public int getUnreadMessageCount() {
		return mUnreadMessageCount;
	}

	public void setUnreadMessageCount(int count) {
		mUnreadMessageCount = count;
	}
}
