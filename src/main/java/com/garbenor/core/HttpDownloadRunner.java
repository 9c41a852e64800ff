/*
 * Downloads a URL over HttpURLConnection into a temporary file beside the target, then renames it
 * into place. The result becomes the event's success flag, and errors turn into false instead of
 * being thrown.
 */
package com.garbenor.core;

import com.garbenor.utils.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runner of Http_Download: params (String url, String localPath). Downloads the URL to the path
 * and succeeds when the file is there.
 */
public class HttpDownloadRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String url = (String) event.getParamAtIndex(0);
		String path = (String) event.getParamAtIndex(1);
		// A missing parameter fails the event without touching the network.
		event.setSuccess(url != null && path != null && download(url, path));
	}

	/** Writes to a temporary file first, so a broken download never leaves a partial file. */
	static boolean download(String url, String path) {
		File file = new File(path);
		FileHelper.checkOrCreateDirectory(path);
		File tmp = new File(path + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Only status 200 counts; for example, a 404 or 304 returns false.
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
			// File.renameTo may not replace an existing file on every platform, so any old copy is
			// deleted first; a failed rename returns false.
			file.delete();
			return tmp.renameTo(file);
		} catch (Exception e) {
			// Removes whatever part of the temporary file was written.
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
