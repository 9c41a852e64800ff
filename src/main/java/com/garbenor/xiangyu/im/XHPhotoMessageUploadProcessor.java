/*
 * Uses the base photo upload flow but reports the upload type as "1" for every message.
 */
package com.garbenor.xiangyu.im;

import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageUploadProcessor;

public class XHPhotoMessageUploadProcessor extends PhotoMessageUploadProcessor{

	@Override
	protected String getUploadType(XMessage xm) {
		return "1";
	}
	
}
