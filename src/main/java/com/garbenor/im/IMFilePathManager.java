/*
 * A lazily created singleton that builds paths under the application's private files directory. It
 * needs XApplication's onCreate to have run, because getApplication() is null before it.
 */
package com.garbenor.im;

import com.garbenor.core.XApplication;

import java.io.File;

/**
 * Folders of the IM framework's files.
 */
public class IMFilePathManager {

	private static IMFilePathManager sInstance;

	public static synchronized IMFilePathManager getInstance() {
		if (sInstance == null) {
			sInstance = new IMFilePathManager();
		}
		return sInstance;
	}

	/**
	 * The folder of the chat media files (photos, voices, videos), created when missing.
	 */
	public String getMessageFolderPath() {
		File folder = new File(XApplication.getApplication().getFilesDir(), "message");
		// The same path is returned whether the folder is new or already existed.
		folder.mkdirs();
		return folder.getAbsolutePath();
	}
}
