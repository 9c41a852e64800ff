/*
 * Uses the voice upload of VoiceMessageUploadProcessor unchanged except for the upload type it
 * reports for each message.
 */
package com.garbenor.xiangyu.im;

import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VoiceMessageUploadProcessor;

public class XHVoiceMessageUploadProcessor extends VoiceMessageUploadProcessor{

	@Override
	protected String getUploadType(XMessage xm) {
		// Upload type code "3" for voice recordings.
		return "3";
	}
	
}
