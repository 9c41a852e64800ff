/*
 * Removes the draft row whose id column equals the event's first parameter, holding the XDB lock
 * and going through ReadMerchant.openTable so the table exists; a missing id deletes nothing and
 * still reports success.
 */
package com.garbenor.xiangyu.db;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.im.db.XDB;
import com.garbenor.xiangyu.XHDBColumns;

/**
 * Deletes a merchant draft (DB_DeleteMerchant, parameter 0 its id).
 */
public class DeleteMerchant implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String id = (String) event.getParamAtIndex(0);
		XDB xdb = XDB.getInstance();
		synchronized (xdb) {
			ReadMerchant.openTable().delete(XHDBColumns.MerchantInfo.TABLENAME,
					XHDBColumns.MerchantInfo.COLUMN_ID + "=?", new String[]{id});
		}
		event.setSuccess(true);
	}
}
