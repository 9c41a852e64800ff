/*
 * Constant codes for an upload's state: running, ended or broken off.
 */
package com.garbenor.xiangyu.model;

public interface UploadStatus {
	public final static int UPLOAD_RUN = 1;
	public final static int UPLOAD_END = 2;
	public final static int UPLOAD_BREAK = 3;
}
