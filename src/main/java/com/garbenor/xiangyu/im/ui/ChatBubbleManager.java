/*
 * Keeps a static map from bubble id strings to BubbleResIds and answers validity checks on bubble
 * ids. getBubbleResIds runs init before each lookup, and init only flips a one-time flag shared by
 * all callers. The lookup returns null for any id that has no entry in the map.
 */
package com.garbenor.xiangyu.im.ui;

import android.text.TextUtils;

import java.util.HashMap;

public class ChatBubbleManager {
	
	/**
	 * Shared by every caller of this class and keyed by bubble id, e.g. "3".
	 */
	private static HashMap<String, BubbleResIds> mMapBubbleIdToResIds = new HashMap<String, BubbleResIds>();

	private static boolean mIsInit;
	
	public static BubbleResIds getBubbleResIds(String id) {
		init();
		return mMapBubbleIdToResIds.get(id);
	}
	
	/**
	 * Only null counts as unknown here; an empty string or "-1" returns false, unlike
	 * isBubbleIdUsable.
	 */
	public static boolean isUseBubbleIdUnkonwn(String bubbleId){
		return bubbleId == null;
	}
	
	public static boolean isBubbleIdUsable(String bubbleId){
		// Null, "" and "-1" are all rejected; e.g. "0" or "3" passes.
		return !TextUtils.isEmpty(bubbleId) && !"-1".equals(bubbleId);
	}
	
	private static void init() {
		if(mIsInit == false){
			mIsInit = true;
		}
	}
	
	/**
	 * Holds six ints per bubble. The constructor is protected, so only this package or subclasses
	 * can create instances.
	 */
	public static class BubbleResIds{
		private int mGroupChatLeftAt;
		private int mGroupChatLeft;
		private int mGroupChatRight;
		private int mChatLeft;
		private int mChatRight;
		private int mMarginTop;
		protected BubbleResIds(int groupChatLeftAt,int groupChatLeft,int groupChatRight,
				int chatLeft,int chatRight,int marginTop){
			mGroupChatLeftAt = groupChatLeftAt;
			mGroupChatLeft = groupChatLeft;
			mGroupChatRight = groupChatRight;
			mChatLeft = chatLeft;
			mChatRight = chatRight;
			mMarginTop = marginTop;
		}
		public int getGroupChatLeftAt() {
			return mGroupChatLeftAt;
		}
		public int getGroupChatLeft() {
			return mGroupChatLeft;
		}
		public int getGroupChatRight() {
			return mGroupChatRight;
		}
		public int getChatLeft() {
			return mChatLeft;
		}
		public int getChatRight() {
			return mChatRight;
		}
		public int getMarginTop(){
			return mMarginTop;
		}
	}
}
