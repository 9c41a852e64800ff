/*
 * Keeps one manager per Context in a weak map, so an entry goes away once its Context is
 * collected. Each manager makes its toasts from the application context and cancels its own
 * previous toast before showing the next.
 */
package com.garbenor.core;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One per Context: shows a short toast, replacing the one this manager showed before.
 */
public class ToastManager {

	/**
	 * The map is guarded by itself; its weak keys do not keep the caller's Context alive.
	 */
	private static final Map<Context, ToastManager> sInstances = new WeakHashMap<Context, ToastManager>();

	public static ToastManager getInstance(Context context) {
		synchronized (sInstances) {
			ToastManager tm = sInstances.get(context);
			if (tm == null) {
				tm = new ToastManager(context);
				sInstances.put(context, tm);
			}
			return tm;
		}
	}

	private final Context mContext;
	private Toast mToast;

	private ToastManager(Context context) {
		// The application context, so that the map's values don't hold their keys.
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
	}

	public void show(int stringId) {
		show(mContext.getString(stringId));
	}

	public void show(CharSequence text) {
		if (mToast != null) {
			// Cancelling first makes a new message replace the old one at once instead of waiting
			// behind it.
			mToast.cancel();
		}
		mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
