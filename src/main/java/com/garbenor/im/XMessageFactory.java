/*
 * Creates application message objects, new or from a chat table cursor, in place of the default
 * IMMessage.
 */
package com.garbenor.im;

import android.database.Cursor;

/**
 * Makes the application's message objects, new ones and ones read back from a chat table
 * (IMGlobalSetting.msgFactory).
 */
public interface XMessageFactory {

	XMessage createXMessage(String id, int type);

	XMessage createXMessage(Cursor cursor);
}
