/*
 * Copies every MerchantInfo field into ContentValues, serializing the category and the three lists
 * with ReadMerchant.toBytes. It then inserts the row under the XDB lock with REPLACE conflict
 * handling on the primary-key id column, so the whole old row is overwritten.
 */
package com.garbenor.xiangyu.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.im.db.XDB;
import com.garbenor.xiangyu.XHDBColumns;
import com.garbenor.xiangyu.model.MerchantInfo;

/**
 * Stores a merchant draft (DB_SaveMerchant, parameter 0 the MerchantInfo), replacing the one
 * with the same id.
 */
public class SaveMerchant implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		MerchantInfo info = (MerchantInfo) event.getParamAtIndex(0);
		// Serialization happens before the lock is taken, so a failing toBytes throws with nothing
		// written.
		ContentValues cv = new ContentValues();
		cv.put(XHDBColumns.MerchantInfo.COLUMN_ID, info.mId);
		cv.put(XHDBColumns.MerchantInfo.COLUMN_Name, info.mName);
		cv.put(XHDBColumns.MerchantInfo.COLUMN_Type, info.mType_id);
		cv.put(XHDBColumns.MerchantInfo.COLUMN_Phone, info.mPhone);
		cv.put(XHDBColumns.MerchantInfo.COLUMN_Address, info.mAddress);
		cv.put(XHDBColumns.MerchantInfo.COLUMN_CloseTo, info.mCloseTo);
		cv.put(XHDBColumns.MerchantInfo.COLUMN_BussnessTime, info.mBussinessTime);
		cv.put(XHDBColumns.MerchantInfo.COLUMN_Feature, info.mFeature);
		cv.put(XHDBColumns.MerchantInfo.COLUMN_LastEditTime, info.mLastEditTime);
		cv.put(XHDBColumns.MerchantInfo.COLUMN_CityId, info.getCity_name());
		cv.put(XHDBColumns.MerchantInfo.COLUMN_Point, info.getPoint());
		cv.put(XHDBColumns.MerchantInfo.COLUMN_SecondType, ReadMerchant.toBytes(info.getSecondType()));
		cv.put(XHDBColumns.MerchantInfo.COLUMN_Sorts, ReadMerchant.toBytes(info.getSorts()));
		cv.put(XHDBColumns.MerchantInfo.COLUMN_Childs, ReadMerchant.toBytes(info.getChildTypes()));
		cv.put(XHDBColumns.MerchantInfo.COLUMN_PhotoInfos, ReadMerchant.toBytes(info.getmPhotoInfos()));
		XDB xdb = XDB.getInstance();
		synchronized (xdb) {
			// openTable creates the table if needed, so the first save works on a fresh database.
			ReadMerchant.openTable().insertWithOnConflict(XHDBColumns.MerchantInfo.TABLENAME, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
		}
		event.setSuccess(true);
	}
}
