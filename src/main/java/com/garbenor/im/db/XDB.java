/*
 * Persists any IDObject as a Java-serialized blob keyed by its id, in a table named after its
 * runtime class that openTable creates on first use. Every public call goes through openTable and
 * getDatabase, which hand out a writable database: either the one shared file or a per-user file
 * that is reopened when the local user changes. Writes replace a row with the same id. Reads
 * deserialize and cast back to the asked class, and rows that no longer deserialize read as null
 * or are skipped. All entry points synchronize on the singleton, so the helpers and the cached
 * user change one call at a time.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores IDObjects in SQLite, serialized, one table per class. bUser picks the local user's own
 * database (which also holds the chat tables) instead of the database shared by all users.
 */
public class XDB {

	private static XDB sInstance;

	private Context mContext;
	private SQLiteOpenHelper mSharedHelper;
	private SQLiteOpenHelper mUserHelper;
	private String mUserHelperUser;

	public static synchronized XDB getInstance() {
		if (sInstance == null) {
			sInstance = new XDB();
		}
		return sInstance;
	}

	public synchronized SQLiteDatabase getDatabase(boolean bUser) {
		// When the application object differs from the one the helpers were built with, both
		// helpers are dropped so they are rebuilt on the new context.
		if (mContext != XApplication.getApplication()) {
			mContext = XApplication.getApplication();
			mSharedHelper = null;
			mUserHelper = null;
		}
		if (!bUser) {
			if (mSharedHelper == null) {
				mSharedHelper = new Helper(mContext, "xdb.db");
			}
			return mSharedHelper.getWritableDatabase();
		}
		String user = IMKernel.getLocalUser();
		// A helper is made on first use or when the local user changes; the previous user's helper
		// is closed first, so only one user file stays open.
		if (mUserHelper == null || !user.equals(mUserHelperUser)) {
			if (mUserHelper != null) {
				mUserHelper.close();
			}
			// Characters other than letters, digits and underscore become underscores, so a user
			// "a.b@c" gets the file xdb_a_b_c.db.
			mUserHelper = new Helper(mContext, "xdb_" + user.replaceAll("[^A-Za-z0-9_]", "_") + ".db");
			mUserHelperUser = user;
		}
		return mUserHelper.getWritableDatabase();
	}

	public synchronized <T> T readById(String id, Class<T> cls, boolean bUser) {
		SQLiteDatabase db = openTable(cls, bUser);
		Cursor c = db.query(getTableName(cls), new String[] { "data" }, "id=?", new String[] { id }, null, null, null);
		try {
			if (c.moveToFirst()) {
				return cls.cast(fromBytes(c.getBlob(0)));
			}
		} finally {
			c.close();
		}
		return null;
	}

	public synchronized <T> List<T> readAll(Class<T> cls, boolean bUser) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = openTable(cls, bUser);
		Cursor c = db.query(getTableName(cls), new String[] { "data" }, null, null, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				Object obj = fromBytes(c.getBlob(0));
				if (obj != null) {
					list.add(cls.cast(obj));
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized void updateOrInsert(IDObject obj, boolean bUser) {
		SQLiteDatabase db = openTable(obj.getClass(), bUser);
		ContentValues cv = new ContentValues();
		cv.put("id", obj.getId());
		cv.put("data", toBytes(obj));
		// CONFLICT_REPLACE turns an insert of an existing id into a replacement, so one call
		// covers both update and insert.
		db.insertWithOnConflict(getTableName(obj.getClass()), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void delete(IDObject obj, boolean bUser) {
		SQLiteDatabase db = openTable(obj.getClass(), bUser);
		db.delete(getTableName(obj.getClass()), "id=?", new String[] { obj.getId() });
	}

	/**
	 * Deletes every stored object of sample's class.
	 */
	public synchronized void deleteAll(IDObject sample, boolean bUser) {
		SQLiteDatabase db = openTable(sample.getClass(), bUser);
		db.delete(getTableName(sample.getClass()), null, null);
	}

	private SQLiteDatabase openTable(Class<?> cls, boolean bUser) {
		SQLiteDatabase db = getDatabase(bUser);
		// Running CREATE TABLE IF NOT EXISTS before each access lets any new class be stored
		// without a schema version, which is why Helper's onCreate and onUpgrade stay empty.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName(cls) + " (id TEXT PRIMARY KEY, data BLOB)");
		return db;
	}

	private static String getTableName(Class<?> cls) {
		// Both '.' and '$' become '_', so a nested class a.b.C$D maps to the table o_a_b_C_D.
		return "o_" + cls.getName().replace('.', '_').replace('$', '_');
	}

	private static byte[] toBytes(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			return bos.toByteArray();
		} catch (Exception e) {
			// Serialization failures, such as a field that cannot be serialized, reach the caller
			// as unchecked exceptions, and nothing is written.
			throw new RuntimeException(e);
		}
	}

	private static Object fromBytes(byte[] data) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			// Any failure is printed and read as null; readById then returns null and readAll
			// drops the row.
			e.printStackTrace();
			return null;
		}
	}

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context, String name) {
			super(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
