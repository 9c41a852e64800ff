/*
 * Hands out consecutive int codes from one shared counter: each constant's initializer
 * pre-increments CODE_INC in declaration order, so HTTP_PostFile is 1 and RecentChatChanged is 15.
 */
package com.garbenor.core;

/**
 * The framework's event codes. They are drawn from CODE_INC, the counter that the app's own code
 * class goes on counting from, so every code stays distinct.
 */
public class EventCode {

	/**
	 * Not final. Reading it from other code first triggers this class's initialization, so the
	 * framework's codes are always taken first. Inserting a constant here shifts every later
	 * value.
	 */
	public static int CODE_INC = 0;

	public static final int HTTP_PostFile = ++CODE_INC;
	public static final int HTTP_GetChatRecord = ++CODE_INC;
	public static final int Http_Download = ++CODE_INC;

	public static final int LoginActivityLaunched = ++CODE_INC;

	public static final int IM_Login = ++CODE_INC;
	public static final int IM_LoadVCard = ++CODE_INC;
	public static final int IM_SendMessage = ++CODE_INC;
	public static final int IM_BubbleChanged = ++CODE_INC;

	public static final int DB_SaveMessage = ++CODE_INC;
	public static final int DB_DeleteMessage = ++CODE_INC;
	public static final int DB_SaveCommonUseMsg = ++CODE_INC;
	public static final int DB_ReadCommonUseMsg = ++CODE_INC;
	public static final int DB_DeleteCommonUseMsg = ++CODE_INC;

	public static final int HandleRecentChat = ++CODE_INC;
	public static final int RecentChatChanged = ++CODE_INC;
}
