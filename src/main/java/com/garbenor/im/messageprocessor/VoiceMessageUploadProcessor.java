/*
 * Uploads a voice message's single file and stores the returned URL; a failed event returns false
 * and leaves xm unchanged.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.core.Event;
import com.garbenor.im.XMessage;

public abstract class VoiceMessageUploadProcessor extends MessageUploadProcessor {

	@Override
	protected boolean onUpload(XMessage xm) {
		Event event = postFile(xm, getUploadType(xm), xm.getVoiceFilePath());
		if (!event.isSuccess()) {
			return false;
		}
		xm.setVoiceDownloadUrl((String) event.getReturnParamAtIndex(0));
		return true;
	}
}
