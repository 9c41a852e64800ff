/*
 * Marks the stored messages of one conversation as read by the other side, up to and including a
 * given message id.
 */
package com.garbenor.xiangyu.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.im.db.MessageBaseRunner;

public class UpdateOtherSideReadRunner extends MessageBaseRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String userId = (String) event.getParamAtIndex(0);
		String msgId = (String) event.getParamAtIndex(1);
		String tabName = getTableName(userId);
		// If no table name is found for the user, nothing is touched.
		if (!TextUtils.isEmpty(tabName)) {
			// Finds the autoid of the acknowledged message; if that id is not stored, the cursor
			// is empty and no row changes.
			Cursor c = db.query(tabName, new String[]{"autoid"}, "messageid=?", new String[]{String.valueOf(msgId)}, null, null, null);
            if (c!=null&&c.moveToFirst()) {
                int autoId = c.getInt(c.getColumnIndex("autoid"));
                ContentValues cv = new ContentValues();
                cv.put("extstring", "true");
				// Every row whose autoid is at or below the found one gets extstring "true", so a
				// single receipt also marks all earlier messages; for example, found autoid 42
				// updates rows 1 through 42.
				db.update(tabName, cv, "autoid<="+autoId, null);
            }
            if (c != null) {
                c.close();
            }
		}
	}
}
