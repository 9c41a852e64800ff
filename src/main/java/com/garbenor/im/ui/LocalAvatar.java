/*
 * Keeps a static table from key to drawable that the application fills.
 */
package com.garbenor.im.ui;

import android.util.SparseIntArray;

/**
 * Avatars that come from the application's drawables instead of users' cards: KEY_GROUP for
 * group chats, KEY_NOTICE for notices (messages of type 10).
 */
public class LocalAvatar {

	public static final int KEY_GROUP = 1;
	public static final int KEY_NOTICE = 10;

	private static SparseIntArray sMapKeyToResId = new SparseIntArray();

	public static void registerAvatarResId(int key, int resId) {
		sMapKeyToResId.put(key, resId);
	}

	/**
	 * The drawable registered for key, or 0.
	 */
	public static int getAvatarResId(int key) {
		// SparseIntArray.get yields 0 for an unregistered key, which callers treat as no local
		// avatar.
		return sMapKeyToResId.get(key);
	}
}
