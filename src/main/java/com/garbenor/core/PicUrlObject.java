/*
 * Adds a picture URL to NameObject; with no setter here, the URL is set through the protected
 * field.
 */
package com.garbenor.core;

/**
 * A NameObject with the URL of its picture.
 */
public class PicUrlObject extends NameObject {

	private static final long serialVersionUID = 1L;

	protected String mPicUrl;

	public PicUrlObject(String id) {
		super(id);
	}

	public String getPicUrl() {
		return mPicUrl;
	}
}
