/*
 * Uploads a photo message's file once and stores its URL; when the server returns no thumbnail
 * URL, the same URL is stored as the thumbnail URL.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.core.Event;
import com.garbenor.im.XMessage;

public abstract class PhotoMessageUploadProcessor extends MessageUploadProcessor {

	@Override
	protected boolean onUpload(XMessage xm) {
		Event event = postFile(xm, getUploadType(xm), xm.getPhotoFilePath());
		if (!event.isSuccess()) {
			return false;
		}
		String url = (String) event.getReturnParamAtIndex(0);
		String thumb = (String) event.getReturnParamAtIndex(1);
		xm.setPhotoDownloadUrl(url);
		xm.setThumbPhotoDownloadUrl(thumb == null ? url : thumb);
		return true;
	}
}
