/*
 * Gives a thumbnail bitmap for a photo or video message. The local file is preferred: it is
 * decoded once at reduced size and kept in an LRU cache of 20 bitmaps keyed by path. Only when
 * there is no local file is the remote thumbnail URL loaded.
 */
package com.garbenor.im.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;

import java.io.File;

/**
 * Thumbnails of photo and video messages: the local picture when there is one, else the cached
 * download of the thumbnail URL.
 */
public class MessageThumbnailProvider {

	private static final int THUMB_SIZE = 200;

	private static LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(20);

	/**
	 * The thumbnail, or null when there is none (yet).
	 */
	public static Bitmap loadThumbPhoto(XMessage xm) {
		String path;
		String url;
		if (xm.getType() == XMessage.TYPE_VIDEO) {
			path = xm.getVideoThumbFilePath();
			url = xm.getVideoThumbDownloadUrl();
		} else {
			path = xm.getPhotoFilePath();
			url = xm.getThumbPhotoDownloadUrl();
		}
		if (new File(path).exists()) {
			Bitmap bmp = sCache.get(path);
			if (bmp == null) {
				bmp = decode(path);
				if (bmp != null) {
					sCache.put(path, bmp);
				}
			}
			return bmp;
		}
		return url == null ? null : XApplication.loadBitmap(url, null);
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least 200: a 1600 by 1200 picture
		// gets sample 4 and decodes at 400 by 300.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
