/*
 * Each registered callback is told once per download, and only when the bitmap decoded.
 */
package com.garbenor.core;

/**
 * Told on the main thread when a bitmap that XApplication.loadBitmap did not have yet has been
 * downloaded.
 */
public interface UrlBitmapDownloadCallback {
	void onBitmapDownloadSuccess(String url);
}
