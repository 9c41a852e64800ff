/*
 * Uploads the video file and stores its URL, then uploads the thumbnail file, but only when that
 * file exists on disk.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.core.Event;
import com.garbenor.im.XMessage;

import java.io.File;

/**
 * Uploads the video, then its thumbnail picture when there is one.
 */
public abstract class VideoMessageUploadProcessor extends MessageUploadProcessor {

	protected abstract String getUploadThumbType(XMessage xm);

	@Override
	protected boolean onUpload(XMessage xm) {
		Event event = postFile(xm, getUploadType(xm), xm.getVideoFilePath());
		if (!event.isSuccess()) {
			return false;
		}
		xm.setVideoDownloadUrl((String) event.getReturnParamAtIndex(0));
		if (new File(xm.getVideoThumbFilePath()).exists()) {
			event = postFile(xm, getUploadThumbType(xm), xm.getVideoThumbFilePath());
			if (!event.isSuccess()) {
				// A failed thumbnail upload returns false even though the video URL is already
				// stored in xm.
				return false;
			}
			String url = (String) event.getReturnParamAtIndex(0);
			String thumb = (String) event.getReturnParamAtIndex(1);
			// When no separate thumbnail URL is returned, the uploaded picture's own URL is used.
			xm.setVideoThumbDownloadUrl(thumb == null ? url : thumb);
		}
		return true;
	}
}
