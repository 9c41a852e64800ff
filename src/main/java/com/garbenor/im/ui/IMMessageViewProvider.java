/*
 * Builds the ordered provider list for one chat list: the application's providers from the
 * registered factory, then six defaults for photo, voice and type 0, each with a true and a false
 * flag. Order is priority, since the adapter gives a message to the first provider whose
 * acceptHandle is true, so application providers win. The factory is read at creation time, so it
 * must be set before that list's adapter is made.
 */
package com.garbenor.im.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.im.XMessage;

import com.garbenor.im.ui.messageviewprovider.DefaultViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the rows of one kind of message in a chat list. Each provider takes the messages
 * acceptHandle says it does; the application's providers (setIMMessageViewProviderFactory) come
 * before the framework's.
 */
public abstract class IMMessageViewProvider {

	public static interface OnViewClickListener {
		void onViewClicked(XMessage message, int viewId);
	}

	private static IMMessageViewProviderFactory sFactory;

	public static void setIMMessageViewProviderFactory(IMMessageViewProviderFactory factory) {
		sFactory = factory;
	}

	/**
	 * The providers of one chat list.
	 */
	public static List<IMMessageViewProvider> createProviders(Activity activity, OnViewClickListener listener) {
		List<IMMessageViewProvider> providers = new ArrayList<IMMessageViewProvider>();
		if (sFactory != null) {
			providers.addAll(sFactory.createIMMessageViewProviders(activity, listener));
		}
		providers.add(new DefaultViewProvider(listener, XMessage.TYPE_PHOTO, true));
		providers.add(new DefaultViewProvider(listener, XMessage.TYPE_PHOTO, false));
		providers.add(new DefaultViewProvider(listener, XMessage.TYPE_VOICE, true));
		providers.add(new DefaultViewProvider(listener, XMessage.TYPE_VOICE, false));
		// The type-0 pair comes last; the adapter also falls back to the very last provider for
		// messages no provider accepts.
		providers.add(new DefaultViewProvider(listener, 0, true));
		providers.add(new DefaultViewProvider(listener, 0, false));
		return providers;
	}

	public abstract boolean acceptHandle(XMessage message);

	public abstract View getView(XMessage message, View convertView, ViewGroup parent);
}
