/*
 * Lets the application add its own row providers ahead of the defaults, once for each chat list
 * created.
 */
package com.garbenor.im.ui;

import android.app.Activity;

import java.util.List;

/**
 * The application's message row providers (IMMessageViewProvider.setIMMessageViewProviderFactory).
 */
public interface IMMessageViewProviderFactory {

	List<IMMessageViewProvider> createIMMessageViewProviders(Activity activity,
			IMMessageViewProvider.OnViewClickListener listener);
}
