/*
 * Creates a fresh set of message row providers for a chat screen, passing the screen's click
 * listener to every one; only the text providers also get the Activity. They are added as received
 * and sent pairs, and the returned list keeps the order of addition.
 */
package com.garbenor.xiangyu.im.ui;

import android.app.Activity;

import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.IMMessageViewProviderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's message rows, each type in a left (received) and a right (sent) form: text, video,
 * location, gift, discount and image-text.
 */
public class XHIMMessageViewProviderFactory implements IMMessageViewProviderFactory{

	@Override
	public List<IMMessageViewProvider> createIMMessageViewProviders(Activity activity,
			IMMessageViewProvider.OnViewClickListener listener) {
		List<IMMessageViewProvider> providers = new ArrayList<IMMessageViewProvider>();
		// The left providers shown accept only messages not sent by the user, so each type is
		// split between its left and right entries.
		providers.add(new TextViewLeftProvider(activity, listener));
		providers.add(new TextViewRightProvider(activity, listener));
		providers.add(new VideoViewLeftProvider(listener));
		providers.add(new VideoViewRightProvider(listener));
		providers.add(new LocationMessageLeftProvider(listener));
		providers.add(new LocationMessageRightProvider(listener));
		providers.add(new GiftViewLeftProvider(listener));
		providers.add(new GiftViewRightProvider(listener));
		providers.add(new DiscountViewLeftProvider(listener));
		providers.add(new DiscountViewRightProvider(listener));
		providers.add(new ImgTextViewLeftProvider(listener));
		providers.add(new ImgTextViewRightProvider(listener));
		return providers;
	}
}
