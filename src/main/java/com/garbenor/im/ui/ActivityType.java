/*
 * Maps codes to activity class names that the application registers, so IM code can open screens
 * by code alone; launch returns false and does nothing for an unregistered code.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's activities the IM framework opens, by code: LOGIN when the IM server refuses
 * the login.
 */
public class ActivityType {

	public static final int LOGIN = 21;

	private static Map<Integer, String> sMapCodeToClassName = new HashMap<Integer, String>();

	public static void registerActivityClassName(int code, String className) {
		sMapCodeToClassName.put(code, className);
	}

	/**
	 * Starts the activity registered for code, as a new task; false when there is none.
	 */
	public static boolean launch(Context context, int code) {
		String className = sMapCodeToClassName.get(code);
		if (className == null) {
			return false;
		}
		Intent intent = new Intent();
		intent.setClassName(context, className);
		// NEW_TASK lets a context that is not an Activity, such as the application, start the
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
