// Small working replacement of afinal's FinalBitmap: own code written from the app's calls.
// One loader per process: display() loads a URL (over HttpURLConnection) or a local file path on a
// background thread, keeps bitmaps in a memory cache and downloads in a disk folder, and shows the
// result on the main thread through the configured Displayer.
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class FinalBitmap {
	private static FinalBitmap sInstance;

	private final File mDiskDir;
	private final LruCache<String, Bitmap> mMemoryCache;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	// The URL each view waits for, so that a recycled view shows only its latest request.
	private final Map<View, String> mRequests = new WeakHashMap<View, String>();
	private final BitmapDisplayConfig mConfig = new BitmapDisplayConfig();
	// both set by the app (configDisplayer, configDiskCacheSize) before anything is displayed
	private Displayer mDisplayer;
	private long mDiskCacheSize;

	private FinalBitmap(Context context) {
		mDiskDir = new File(context.getCacheDir(), "afinal_bitmap");
		int memory = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mMemoryCache = new LruCache<String, Bitmap>(memory) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized FinalBitmap create(Context context) {
		if (sInstance == null) {
			sInstance = new FinalBitmap(context.getApplicationContext());
		}
		return sInstance;
	}

	public FinalBitmap configDisplayer(Displayer displayer) {
		mDisplayer = displayer;
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		mDiskCacheSize = size;
		return this;
	}

	/** Shows the bitmap of uri in view once loaded; a failure goes to the displayer's loadFailDisplay. */
	public void display(final View view, final String uri) {
		if (view == null) {
			return;
		}
		synchronized (mRequests) {
			mRequests.put(view, uri);
		}
		if (uri == null || uri.length() == 0) {
			return;
		}
		Bitmap cached = mMemoryCache.get(uri);
		if (cached != null) {
			mDisplayer.loadCompletedisplay(view, cached, mConfig);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mRequests) {
							if (!uri.equals(mRequests.get(view))) {
								return;
							}
							mRequests.remove(view);
						}
						if (bitmap != null) {
							mDisplayer.loadCompletedisplay(view, bitmap, mConfig);
						} else {
							// no failure image is configured
							mDisplayer.loadFailDisplay(view, null);
						}
					}
				});
			}
		});
	}

	/** The bitmap of url from the memory cache, else from the disk cache; null if neither has it. */
	public Bitmap getBitmapFromCache(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap == null) {
			File file = diskFile(url);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					mMemoryCache.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	public void clearMemoryCache(String url) {
		if (url != null) {
			mMemoryCache.remove(url);
		}
	}

	public void clearCache() {
		mMemoryCache.evictAll();
		File[] files = mDiskDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private Bitmap load(String uri) {
		Bitmap bitmap = getBitmapFromCache(uri);
		if (bitmap != null) {
			return bitmap;
		}
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			File file = diskFile(uri);
			if (download(uri, file)) {
				// Decodes at full size with no sampling, where afinal scales bitmaps down to its
				// configured maximum width and height.
				bitmap = BitmapFactory.decodeFile(file.getPath());
				trimDiskCache();
			}
		} else {
			// A path that does not decode, such as a missing file, leaves bitmap null, so the
			// displayer's loadFailDisplay is called.
			bitmap = BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
		}
		if (bitmap != null) {
			mMemoryCache.put(uri, bitmap);
		}
		return bitmap;
	}

	private boolean download(String url, File file) {
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			mDiskDir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Deletes the oldest downloads while the folder holds more than the configured size. */
	private synchronized void trimDiskCache() {
		File[] files = mDiskDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= mDiskCacheSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > mDiskCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private File diskFile(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return new File(mDiskDir, sb.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
