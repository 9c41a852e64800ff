/*
 * Registers the runners for the framework's database events and offers a direct read of a chat's
 * messages. Message rows go to one table per chat, found by the chat id through MessageBaseRunner,
 * and common phrases share one table that is created on first use. All runners registered here
 * write inside a transaction, reads included.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.IMMessage;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's database runners: messages (DB_SaveMessage, DB_DeleteMessage) and the common
 * phrases (DB_ReadCommonUseMsg, DB_SaveCommonUseMsg, DB_DeleteCommonUseMsg).
 */
public class MessageRunners {

	private static final String TABLE_COMMONUSEMSG = "commonusemsg";

	/**
	 * Each event code gets its own runner; the three phrase codes share one class that branches on
	 * the event code.
	 */
	public static void register() {
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner(EventCode.DB_SaveMessage, new SaveMessageRunner());
		em.registerEventRunner(EventCode.DB_DeleteMessage, new DeleteMessageRunner());
		em.registerEventRunner(EventCode.DB_ReadCommonUseMsg, new CommonUseMsgRunner());
		em.registerEventRunner(EventCode.DB_SaveCommonUseMsg, new CommonUseMsgRunner());
		em.registerEventRunner(EventCode.DB_DeleteCommonUseMsg, new CommonUseMsgRunner());
	}

	/**
	 * The messages of a chat in their stored order; where, when given, filters the rows.
	 */
	public static List<XMessage> readMessages(String chatId, String where) {
		// Runs on the caller's thread with no event; a chat without a table gives an empty list.
		ReadMessageRunner runner = new ReadMessageRunner();
		runner.read(chatId, where);
		return runner.mMessages;
	}

	private static class ReadMessageRunner extends MessageBaseRunner {

		private String mChatId;
		private String mWhere;
		private List<XMessage> mMessages = new ArrayList<XMessage>();

		void read(String chatId, String where) {
			mChatId = chatId;
			mWhere = where;
			requestExecute(true, null);
		}

		@Override
		protected void onExecute(SQLiteDatabase db, Event event) {
			String table = getTableName(mChatId);
			if (TextUtils.isEmpty(table)) {
				return;
			}
			// where is passed as raw SQL with no arguments; null reads every row, in insertion
			// order.
			Cursor c = db.query(table, null, mWhere, null, null, null, "autoid");
			try {
				while (c.moveToNext()) {
					// Rows are built by the application's factory when one is set, else as
					// IMMessage.
					mMessages.add(IMGlobalSetting.msgFactory == null ? new IMMessage(c)
							: IMGlobalSetting.msgFactory.createXMessage(c));
				}
			} finally {
				c.close();
			}
		}
	}

	private static class SaveMessageRunner extends MessageBaseRunner {

		@Override
		protected void onExecute(SQLiteDatabase db, Event event) {
			XMessage xm = (XMessage) event.getParamAtIndex(0);
			// The table follows the message's chat id, so ids must be set before the first save.
			String table = createTable(db, xm.getChatId());
			ContentValues cv = xm.getContentValues();
			// Update by messageid first and insert only when no row matched, so saving a message
			// again replaces its row.
			if (db.update(table, cv, "messageid=?", new String[] { xm.getId() }) == 0) {
				db.insert(table, null, cv);
			}
			event.setSuccess(true);
		}
	}

	private static class DeleteMessageRunner extends MessageBaseRunner {

		@Override
		protected void onExecute(SQLiteDatabase db, Event event) {
			String table = getTableName((String) event.getParamAtIndex(0));
			if (!TextUtils.isEmpty(table)) {
				// Deletes every row of the chat but keeps its table.
				db.delete(table, null, null);
			}
			event.setSuccess(true);
		}
	}

	private static class CommonUseMsgRunner extends MessageBaseRunner {

		@Override
		protected void onExecute(SQLiteDatabase db, Event event) {
			// Created on demand, so any of the three phrase events works on a fresh database.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMONUSEMSG
					+ " (autoid INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT UNIQUE)");
			int code = event.getEventCode();
			if (code == EventCode.DB_ReadCommonUseMsg) {
				List<String> msgs = new ArrayList<String>();
				Cursor c = db.query(TABLE_COMMONUSEMSG, new String[] { "msg" }, null, null, null, null, "autoid");
				try {
					while (c.moveToNext()) {
						msgs.add(c.getString(0));
					}
				} finally {
					c.close();
				}
				event.addReturnParam(msgs);
			} else if (code == EventCode.DB_SaveCommonUseMsg) {
				ContentValues cv = new ContentValues();
				cv.put("msg", (String) event.getParamAtIndex(0));
				// The UNIQUE msg column with CONFLICT_IGNORE makes saving an existing phrase do
				// nothing and keeps its place.
				db.insertWithOnConflict(TABLE_COMMONUSEMSG, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			} else {
				// Reached by DB_DeleteCommonUseMsg, the remaining registered code; removes the
				// phrase with exactly this text.
				db.delete(TABLE_COMMONUSEMSG, "msg=?", new String[] { (String) event.getParamAtIndex(0) });
			}
			event.setSuccess(true);
		}
	}
}
