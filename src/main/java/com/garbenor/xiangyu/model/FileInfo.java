/*
 * Immutable pair of upload type and path, set once in the constructor with no checks, so either
 * may be null.
 */
package com.garbenor.xiangyu.model;

/**
 * A local file to upload through HTTP_PostFile: the upload type ("1" image, "2" video, "3" voice)
 * and the file's path.
 */
public class FileInfo {
	
	private String type;
	private String path;
	
	public FileInfo(String type, String path){
		this.type = type;
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}
}
