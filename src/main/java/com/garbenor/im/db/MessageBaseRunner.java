/*
 * Runs database work on the local user's chat tables under one lock on the XDB instance, with a
 * transaction around each write. Subclasses put their work in onExecute, find or create a chat's
 * table through getTableName and createTable, and rely on buildTableName to turn any chat id into
 * a name SQL accepts. Events always run in the write path; readers call requestExecute with bRead
 * set.
 */
package com.garbenor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;

/**
 * Base of the runners that work on the chat tables of the local user's database. Each chat (user
 * or group id) has its own table of messages; "autoid" orders them.
 */
public abstract class MessageBaseRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	/**
	 * Runs onExecute on the local user's database; unless bRead, inside a transaction.
	 */
	protected void requestExecute(boolean bRead, Event event) {
		XDB xdb = XDB.getInstance();
		// All runners lock the same XDB object, so reads and writes never overlap.
		synchronized (xdb) {
			SQLiteDatabase db = xdb.getDatabase(true);
			if (bRead) {
				onExecute(db, event);
			} else {
				// If onExecute throws, setTransactionSuccessful is skipped and endTransaction
				// rolls the changes back.
				db.beginTransaction();
				try {
					onExecute(db, event);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	protected abstract void onExecute(SQLiteDatabase db, Event event);

	/**
	 * The table of chatId's messages, or "" when there is none yet.
	 */
	protected String getTableName(String chatId) {
		String name = buildTableName(chatId);
		XDB xdb = XDB.getInstance();
		// Java locks are reentrant, so calling this from onExecute, which already holds the lock,
		// does not block.
		synchronized (xdb) {
			Cursor c = xdb.getDatabase(true).rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
					new String[] { name });
			try {
				return c.moveToFirst() ? name : "";
			} finally {
				c.close();
			}
		}
	}

	/**
	 * The table of chatId's messages, created when missing.
	 */
	protected static String createTable(SQLiteDatabase db, String chatId) {
		String name = buildTableName(chatId);
		// messageid is UNIQUE so one message has one row; autoid records insertion order.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (autoid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " messageid TEXT UNIQUE, type INTEGER, userid TEXT, username TEXT, groupid TEXT,"
				+ " fromtype INTEGER, fromself INTEGER, sendtime INTEGER, content TEXT, displayname TEXT,"
				+ " bubbleid TEXT, url TEXT, downloadurl TEXT, thumburl TEXT, seconds INTEGER, location TEXT,"
				+ " readed INTEGER, sended INTEGER, sendsuccess INTEGER, uploadsuccess INTEGER,"
				+ " extstring TEXT, extobj BLOB, size INTEGER)");
		return name;
	}

	/**
	 * "m_" and the id's UTF-8 bytes in hex, so any id gives a valid and distinct table name.
	 */
	protected static String buildTableName(String chatId) {
		StringBuilder sb = new StringBuilder("m_");
		try {
			// Example: "ab" gives "m_6162"; a null id is hashed as the text "null".
			for (byte b : String.valueOf(chatId).getBytes("UTF-8")) {
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
