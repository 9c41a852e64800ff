// Small working replacement of afinal's Displayer: own code written from the app's calls.
// FinalBitmap calls it on the main thread to put a loaded bitmap into a view, or to tell of a failed
// load (with the failure image; null, as the app configures none).
package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public interface Displayer {
	void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config);

	void loadFailDisplay(View imageView, Bitmap bitmap);
}
