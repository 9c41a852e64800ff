/*
 * Carries only an int resource id, fixed at construction, for the catcher to turn into text, for
 * example with ToastManager.show(int).
 */
package com.garbenor.core;

/**
 * Thrown by a runner to fail its event with a message the user can read: a string resource id.
 */
public class StringIdException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mStringId;

	public StringIdException(int stringId) {
		mStringId = stringId;
	}

	public int getStringId() {
		return mStringId;
	}
}
