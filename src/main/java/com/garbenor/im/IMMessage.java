/*
 * Adds nothing to XMessage: both constructors pass straight to it, one from an id and type, one
 * from a Cursor.
 */
package com.garbenor.im;

import android.database.Cursor;

/**
 * The framework's message class for applications to extend (with their own types and fields).
 */
public class IMMessage extends XMessage {

	public IMMessage(String id, int type) {
		super(id, type);
	}

	public IMMessage(Cursor cursor) {
		super(cursor);
	}
}
