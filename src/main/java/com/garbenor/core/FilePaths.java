/*
 * Builds absolute paths by joining fixed folder names under the application object's external
 * cache path; nothing here creates files or folders.
 */
package com.garbenor.core;

import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;

import java.io.File;

/**
 * Where the framework keeps its files, all under the app's external cache folder.
 */
public class FilePaths {

	/** The one file that a chosen, photographed or cropped picture is written to. */
	public static String getPictureChooseFilePath() {
		// The name is fixed, so each new picture overwrites the previous one.
		return getCachePath() + File.separator + "cameras" + File.separator + "picture_choose.jpg";
	}

	/** The local cache file of a URL; for a null URL the cache folder itself. */
	public static String getUrlFileCachePath(String url) {
		String folder = getCachePath() + File.separator + "urlcache";
		if (url == null) {
			return folder;
		}
		// The file name is the MD5 of the URL, so the same URL always maps to the same file and
		// any URL gives a usable name.
		return folder + File.separator + Encrypter.encryptByMD5(url);
	}

	private static String getCachePath() {
		return SystemUtils.getExternalCachePath(XApplication.getApplication());
	}
}
