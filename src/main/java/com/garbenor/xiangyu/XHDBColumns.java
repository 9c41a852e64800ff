/*
 * Holds SQLite table and column name strings, one nested class per table, with TABLENAME giving
 * the table and each COLUMN_ field giving a column in it. Code that builds or queries these tables
 * should refer to the constants so that names stay the same across uses.
 */
package com.garbenor.xiangyu;

public class XHDBColumns {
	public static class MerchantInfo{
		public static String TABLENAME = "merchantinfo";
		public static String COLUMN_ID = "id";
		public static String COLUMN_Name = "name";
		public static String COLUMN_Type = "type";
		public static String COLUMN_Phone = "phone";
		public static String COLUMN_Address = "address";
		public static String COLUMN_CloseTo = "closeto";
		public static String COLUMN_BussnessTime = "bussnesstime";
		public static String COLUMN_Feature = "feature";
		public static String COLUMN_PhotoPath = "photopath";
		public static String COLUMN_VedioPath = "vediopath";
		public static String COLUMN_LastEditTime = "lastedittime";
		public static String COLUMN_CityId = "cityid";
		public static String COLUMN_Point = "point";
		public static String COLUMN_SecondType = "secondType";
		public static String COLUMN_Sorts = "sorts";
		public static String COLUMN_Childs = "childs";
		public static String COLUMN_PhotoInfos = "photoinfos";
	}
	/**
	 * This table defines only a single data column and no id column.
	 */
	public static class EmotionInfo{
		public static String TABLENAME = "emotioninfo";
		public static String COLUMN_Emotion = "emotion";
	}
	
	/**
	 * The data column has the same name as its table, "baseinfo".
	 */
	public static class BaseInfo{
		public static String TABLENAME = "baseinfo";
		public static String COLUMN_ID = "id";
		public static String COLUMN_BaseInfo = "baseinfo";
	}
	public static class DraftInfo{
		public static String TABLENAME = "draftinfo";
		public static String COLUMN_ID = "id";
		/**
		 * The constant names and their string values share the same spelling, so queries must use
		 * the constants rather than retyping the column names.
		 */
		public static String COLUMN_PhotoPaht = "photoPaht";
		public static String COLUMN_VoicePaht = "voicePaht";
		public static String COLUMN_Content = "content";
		public static String COLUMN_Loaction = "loaction";
	}
	public static class GroupUnread{
		public static String TABLENAME = "groupunread";
		public static String COLUMN_ID = "id";
		/**
		 * The constant is COLUMN_UNREAD but the stored column is "unreadcount".
		 */
		public static String COLUMN_UNREAD = "unreadcount";
	}
	
}
