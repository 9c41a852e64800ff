/*
 * Holds the shared storage code for merchant drafts: openTable creates the table on demand,
 * toBytes and fromBytes convert the object-valued fields with Java serialization, and SaveMerchant
 * and DeleteMerchant call these package-level helpers. onEventRun reads every row under the XDB
 * lock and maps each one to a MerchantInfo flagged as stored.
 */
package com.garbenor.xiangyu.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.im.db.XDB;
import com.garbenor.xiangyu.XHDBColumns;
import com.garbenor.xiangyu.model.MerchantInfo;
import com.garbenor.xiangyu.model.MerchantPhotoInfo;
import com.garbenor.xiangyu.model.SecondType;
import com.garbenor.xiangyu.model.SecondTypeBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reads every merchant draft of the local user (DB_ReadMerchant); return parameter 0 is an
 * ArrayList of MerchantInfo. The drafts live in the table XHDBColumns.MerchantInfo of the user's
 * database; the category and the lists are stored serialized.
 */
public class ReadMerchant implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		ArrayList<MerchantInfo> infos = new ArrayList<MerchantInfo>();
		XDB xdb = XDB.getInstance();
		synchronized (xdb) {
			// Sorting by the implicit rowid gives the drafts in the order their rows were written.
			Cursor c = openTable().query(XHDBColumns.MerchantInfo.TABLENAME, null, null, null, null, null, "rowid");
			try {
				while(c.moveToNext()){
					// A row whose blob cannot be deserialized throws out of onEventRun after the
					// finally closes the cursor, so no partial list is returned.
					infos.add(toMerchantInfo(c));
				}
			} finally {
				c.close();
			}
		}
		event.addReturnParam(infos);
		event.setSuccess(true);
	}
	
	@SuppressWarnings("unchecked")
	private static MerchantInfo toMerchantInfo(Cursor c) throws IOException, ClassNotFoundException{
		MerchantInfo info = new MerchantInfo();
		info.mId = getString(c, XHDBColumns.MerchantInfo.COLUMN_ID);
		info.mName = getString(c, XHDBColumns.MerchantInfo.COLUMN_Name);
		info.mType_id = getString(c, XHDBColumns.MerchantInfo.COLUMN_Type);
		info.mPhone = getString(c, XHDBColumns.MerchantInfo.COLUMN_Phone);
		info.mAddress = getString(c, XHDBColumns.MerchantInfo.COLUMN_Address);
		info.mCloseTo = getString(c, XHDBColumns.MerchantInfo.COLUMN_CloseTo);
		info.mBussinessTime = getString(c, XHDBColumns.MerchantInfo.COLUMN_BussnessTime);
		info.mFeature = getString(c, XHDBColumns.MerchantInfo.COLUMN_Feature);
		info.mLastEditTime = getString(c, XHDBColumns.MerchantInfo.COLUMN_LastEditTime);
		// The CityId column is read into the city name, matching SaveMerchant, which writes
		// getCity_name() to it.
		info.setCity_name(getString(c, XHDBColumns.MerchantInfo.COLUMN_CityId));
		info.setPoint(getString(c, XHDBColumns.MerchantInfo.COLUMN_Point));
		info.setSecondType((SecondType) fromBytes(c, XHDBColumns.MerchantInfo.COLUMN_SecondType));
		info.setSorts((ArrayList<SecondTypeBody>) fromBytes(c, XHDBColumns.MerchantInfo.COLUMN_Sorts));
		info.setChildTypes((ArrayList<SecondType>) fromBytes(c, XHDBColumns.MerchantInfo.COLUMN_Childs));
		info.setmPhotoInfos((ArrayList<MerchantPhotoInfo>) fromBytes(c, XHDBColumns.MerchantInfo.COLUMN_PhotoInfos));
		info.setStorage(true);
		return info;
	}
	
	private static String getString(Cursor c, String column){
		// Columns are looked up by name on each call, so the column order in the table does not
		// matter.
		return c.getString(c.getColumnIndex(column));
	}
	
	/**
	 * The local user's database, with the drafts table created when missing. Callers hold the
	 * XDB lock.
	 */
	static SQLiteDatabase openTable(){
		SQLiteDatabase db = XDB.getInstance().getDatabase(true);
		// Runs on every call; IF NOT EXISTS makes it a no-op once the table exists, so the schema
		// of an older table is not altered.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + XHDBColumns.MerchantInfo.TABLENAME + " ("
				+ XHDBColumns.MerchantInfo.COLUMN_ID + " TEXT PRIMARY KEY,"
				+ XHDBColumns.MerchantInfo.COLUMN_Name + " TEXT,"
				+ XHDBColumns.MerchantInfo.COLUMN_Type + " TEXT,"
				+ XHDBColumns.MerchantInfo.COLUMN_Phone + " TEXT,"
				+ XHDBColumns.MerchantInfo.COLUMN_Address + " TEXT,"
				+ XHDBColumns.MerchantInfo.COLUMN_CloseTo + " TEXT,"
				+ XHDBColumns.MerchantInfo.COLUMN_BussnessTime + " TEXT,"
				+ XHDBColumns.MerchantInfo.COLUMN_Feature + " TEXT,"
				+ XHDBColumns.MerchantInfo.COLUMN_PhotoPath + " TEXT,"
				+ XHDBColumns.MerchantInfo.COLUMN_VedioPath + " TEXT,"
				+ XHDBColumns.MerchantInfo.COLUMN_LastEditTime + " TEXT,"
				+ XHDBColumns.MerchantInfo.COLUMN_CityId + " TEXT,"
				+ XHDBColumns.MerchantInfo.COLUMN_Point + " TEXT,"
				+ XHDBColumns.MerchantInfo.COLUMN_SecondType + " BLOB,"
				+ XHDBColumns.MerchantInfo.COLUMN_Sorts + " BLOB,"
				+ XHDBColumns.MerchantInfo.COLUMN_Childs + " BLOB,"
				+ XHDBColumns.MerchantInfo.COLUMN_PhotoInfos + " BLOB)");
		return db;
	}
	
	/**
	 * Serializes obj with Java serialization into a standalone byte array; closing the stream
	 * first flushes its buffered bytes, so toByteArray sees the whole object. A null obj is
	 * written as a serialized null, not as an SQL NULL.
	 */
	static byte[] toBytes(Serializable obj) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.close();
		return bos.toByteArray();
	}
	
	/**
	 * Inverse of toBytes: an SQL NULL yields null; otherwise the single object is read back, and
	 * the caller casts it to the expected type.
	 */
	private static Object fromBytes(Cursor c, String column) throws IOException, ClassNotFoundException{
		byte[] data = c.getBlob(c.getColumnIndex(column));
		if(data == null){
			return null;
		}
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}
}
