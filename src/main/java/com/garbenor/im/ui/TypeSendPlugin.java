/*
 * Carries only a type code, which the chat screen reads through getType to decide what to open.
 */
package com.garbenor.im.ui;

/**
 * A plugin the chat screen handles by its type: TYPE_PHOTO chooses a picture, TYPE_CAMERA takes
 * one.
 */
public class TypeSendPlugin extends SendPlugin {

	public static final int TYPE_PHOTO = 1;
	public static final int TYPE_CAMERA = 4;

	private final int mType;

	public TypeSendPlugin(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}
}
