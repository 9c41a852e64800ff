/*
 * Runs through MessageBaseRunner: onEventRun passes the event to requestExecute, which calls
 * onExecute with a database. There the group's message table is resolved from the group id, and
 * its rows are grouped by sender, keeping each sender's largest sendtime.
 */
package com.garbenor.xiangyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.im.db.MessageBaseRunner;

import java.util.HashMap;

/**
 * The time of each member's last message in a group chat (DB_ReadGroupMemberLastSendTime,
 * parameter 0 the group id): return parameter 0 maps user id to send time in milliseconds.
 */
public class ReadGroupMemberLastTalkTime extends MessageBaseRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		HashMap<String, Long> times = new HashMap<String, Long>();
		String tabName = getTableName((String) event.getParamAtIndex(0));
		// An empty table name skips the query, so an empty map is still returned with success.
		if(!TextUtils.isEmpty(tabName)){
			Cursor c = db.rawQuery("SELECT userid, MAX(sendtime) FROM " + tabName + " GROUP BY userid", null);
			try {
				while(c.moveToNext()){
					times.put(c.getString(0), c.getLong(1));
				}
			} finally {
				c.close();
			}
		}
		event.addReturnParam(times);
		event.setSuccess(true);
	}
}
