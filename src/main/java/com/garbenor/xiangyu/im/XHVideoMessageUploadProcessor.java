/*
 * Uses the base video upload flow with fixed type codes: "2" for the video and "1" for its
 * thumbnail.
 */
package com.garbenor.xiangyu.im;

import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VideoMessageUploadProcessor;

public class XHVideoMessageUploadProcessor extends VideoMessageUploadProcessor{

	@Override
	protected String getUploadType(XMessage xm) {
		return "2";
	}
	
	@Override
	protected String getUploadThumbType(XMessage xm) {
		return "1";
	}
	
}
