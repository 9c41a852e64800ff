/*
 * FinalBitmap calls these two methods with the bitmap it loaded. The per-view fade flag is set
 * through setTransition by XApplication before each display, and is read here under the same lock.
 */
package com.garbenor.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

/**
 * Puts FinalBitmap's loaded bitmaps into views: an ImageView gets it as its image (faded in over
 * the current image when XApplication.setBitmapTransition asked for it), any other view as its
 * background.
 */
public class XBitmapDisplayer implements Displayer {

	private static final int TRANSITION_MILLIS = 300;

	/**
	 * A view is in the map only while its next bitmap should fade in. The weak keys let a flagged
	 * view be collected.
	 */
	private static final Map<View, Boolean> sTransitionViews = new WeakHashMap<View, Boolean>();

	static void setTransition(View view, boolean transition) {
		synchronized (sTransitionViews) {
			if (transition) {
				sTransitionViews.put(view, Boolean.TRUE);
			} else {
				sTransitionViews.remove(view);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void loadCompletedisplay(View view, Bitmap bitmap, BitmapDisplayConfig config) {
		Drawable newDrawable = new BitmapDrawable(view.getResources(), bitmap);
		if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			boolean transition;
			synchronized (sTransitionViews) {
				transition = sTransitionViews.containsKey(view);
			}
			if (transition) {
				Drawable old = iv.getDrawable();
				// TransitionDrawable needs a drawable in both layers, so a transparent one stands
				// in when the view shows nothing, and the bitmap then fades in from nothing.
				TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						old != null ? old : new ColorDrawable(Color.TRANSPARENT), newDrawable });
				// With cross-fade on, the old image fades out as the new one fades in, so a
				// transparent old image does not show through the new one.
				td.setCrossFadeEnabled(true);
				iv.setImageDrawable(td);
				td.startTransition(TRANSITION_MILLIS);
			} else {
				iv.setImageDrawable(newDrawable);
			}
		} else {
			view.setBackgroundDrawable(newDrawable);
		}
	}

	@Override
	public void loadFailDisplay(View view, Bitmap bitmap) {
		// A null bitmap leaves the view as it is, for example with the default image that
		// setBitmapEx set. A non-null one is shown as a loaded bitmap; config is not read there.
		if (bitmap != null) {
			loadCompletedisplay(view, bitmap, null);
		}
	}
}
