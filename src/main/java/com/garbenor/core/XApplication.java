/*
 * Holds process-wide state in statics that onCreate fills in, so the static getters return null or
 * 0 before the application is created. setBitmapEx and setBitmapTransition hand URLs to
 * FinalBitmap and mark the view in XBitmapDisplayer as fading or not. loadBitmap is a separate
 * path: it looks in a memory LRU cache, FinalBitmap's cache and a file cache, and otherwise
 * downloads on a three-thread pool, then reports to the waiting callbacks on the main thread. The
 * Handler and the logger are created lazily under the class lock.
 */
package com.garbenor.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import net.tsz.afinal.FinalBitmap;

/**
 * Base application: keeps the static application, the screen metrics, a main-thread Handler and
 * the logger, and shows URL images (through FinalBitmap) in views.
 */
public class XApplication extends Application implements EventManager.OnEventListener {

	private static XApplication sApplication;
	private static int sScreenWidth;
	private static int sScreenHeight;
	private static int sScreenDpi;
	private static Handler sMainThreadHandler;
	private static Logger sLogger;

	/**
	 * The cache size is in bytes: a sixteenth of the maximum heap, capped to fit an int. sizeOf
	 * also counts bytes, so the units agree; with a 64 MB heap the cache holds 4 MB, and a 100×100
	 * ARGB_8888 bitmap (rowBytes 400) costs 40,000 of them.
	 */
	private static final LruCache<String, Bitmap> sBitmapCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * A key is present exactly while a download for that URL is in flight, and its list holds the
	 * callbacks to tell when it ends; the map is guarded by itself.
	 */
	private static final Map<String, List<UrlBitmapDownloadCallback>> sDownloadCallbacks = new HashMap<String, List<UrlBitmapDownloadCallback>>();
	/**
	 * At most three downloads run at once; the rest wait in the executor's queue.
	 */
	private static final ExecutorService sDownloadExecutor = Executors.newFixedThreadPool(3);

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		sScreenWidth = dm.widthPixels;
		sScreenHeight = dm.heightPixels;
		sScreenDpi = dm.densityDpi;
		// Forces the lazy handler and logger to be created now rather than on first use.
		mainThreadHandler();
		getLogger();
	}

	@Override
	public void onEventRunEnd(Event event) {
	}

	public static XApplication getApplication() {
		return sApplication;
	}

	public static int getScreenWidth() {
		return sScreenWidth;
	}

	public static int getScreenHeight() {
		return sScreenHeight;
	}

	public static int getScreenDpi() {
		return sScreenDpi;
	}

	/**
	 * The main-thread handler. Context (API 28+) has an instance method of this name, so it can't
	 * be the static the callers write: they reach it through getApplication().
	 */
	@Override
	public Handler getMainThreadHandler() {
		return mainThreadHandler();
	}

	private static synchronized Handler mainThreadHandler() {
		if (sMainThreadHandler == null) {
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
		return sMainThreadHandler;
	}

	public static synchronized Logger getLogger() {
		if (sLogger == null) {
			sLogger = Logger.getLogger(XApplication.class.getName());
			// Records go only to LoggerSystemOutHandler, not also through the parent loggers'
			// handlers.
			sLogger.setUseParentHandlers(false);
			sLogger.addHandler(new LoggerSystemOutHandler());
		}
		return sLogger;
	}

	/** Shows the default image at once, then the URL's bitmap when it has loaded. */
	public static void setBitmapEx(ImageView iv, String url, int defaultResId) {
		iv.setImageResource(defaultResId);
		// Clears any fade flag left on this view by an earlier setBitmapTransition, so a reused
		// view shows its new bitmap without fading.
		XBitmapDisplayer.setTransition(iv, false);
		FinalBitmap.create(iv.getContext()).display(iv, url);
	}

	/** Like setBitmapEx, but the loaded bitmap fades in over the default image. */
	public static void setBitmapTransition(ImageView iv, String url, int defaultResId) {
		iv.setImageResource(defaultResId);
		setBitmapTransition(iv, url);
	}

	/** The loaded bitmap fades in over whatever the view shows now. */
	public static void setBitmapTransition(ImageView iv, String url) {
		XBitmapDisplayer.setTransition(iv, true);
		FinalBitmap.create(iv.getContext()).display(iv, url);
	}

	/**
	 * The bitmap of url if it is cached, else null. Then, given a callback, the URL is downloaded
	 * and the callback told on the main thread once the bitmap is available.
	 */
	public static Bitmap loadBitmap(final String url, UrlBitmapDownloadCallback cb) {
		// A null or empty URL returns null with no download and no callback.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bmp = sBitmapCache.get(url);
		// Before onCreate there is no application to create FinalBitmap with, so its cache is
		// skipped.
		if (bmp == null && sApplication != null) {
			bmp = FinalBitmap.create(sApplication).getBitmapFromCache(url);
		}
		// This is the same path the download writes to, so a file from an earlier download is
		// decoded here without the network.
		final String path = FilePaths.getUrlFileCachePath(url);
		if (bmp == null && new File(path).exists()) {
			bmp = BitmapFactory.decodeFile(path);
		}
		if (bmp != null) {
			// A bitmap found in a slower cache is put into the memory cache, so the next call
			// finds it at the first lookup.
			sBitmapCache.put(url, bmp);
			return bmp;
		}
		// Without a callback nothing is downloaded, and the call is only a cache lookup.
		if (cb != null) {
			synchronized (sDownloadCallbacks) {
				List<UrlBitmapDownloadCallback> cbs = sDownloadCallbacks.get(url);
				// A download for this URL is already running, so the callback joins it. contains
				// uses equals, so adding the same callback twice still tells it only once.
				if (cbs != null) {
					if (!cbs.contains(cb)) {
						cbs.add(cb);
					}
					return null;
				}
				cbs = new ArrayList<UrlBitmapDownloadCallback>();
				cbs.add(cb);
				sDownloadCallbacks.put(url, cbs);
			}
			sDownloadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap downloaded = null;
					// A failed download or an undecodable file leaves downloaded null, and nothing
					// is cached.
					if (HttpDownloadRunner.download(url, path)) {
						downloaded = BitmapFactory.decodeFile(path);
					}
					if (downloaded != null) {
						sBitmapCache.put(url, downloaded);
					}
					final boolean success = downloaded != null;
					mainThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							List<UrlBitmapDownloadCallback> cbs;
							synchronized (sDownloadCallbacks) {
								// The entry is removed whether or not the download succeeded, so a
								// later call with a callback starts a new download. Callbacks of a
								// failed download are dropped without being told. Callbacks that
								// join before this removal are included.
								cbs = sDownloadCallbacks.remove(url);
							}
							if (success && cbs != null) {
								for (UrlBitmapDownloadCallback c : cbs) {
									c.onBitmapDownloadSuccess(url);
								}
							}
						}
					});
				}
			});
		}
		return null;
	}
}
