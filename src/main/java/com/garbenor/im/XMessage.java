/*
 * Holds one chat message in memory and maps it to and from a row of its chat's table.
 * getContentValues and the Cursor constructor use the same column names, so a row written by one
 * is read back by the other; extra data travels as a serialized object in "extobj". Media URLs,
 * thumbnails and seconds share fields across types, and the type decides which getters make sense.
 * The status setters persist at once through onUpdateDB, while the plain setters only change
 * memory until the next save.
 */
package com.garbenor.im;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

/**
 * One chat message. Types: 1 text, 2 voice, 3 photo, 4 video, 6 location, 10 admin notice; the
 * application adds its own. From type 1 is a single chat, 2 a group chat. In a single chat the
 * user is the other side; in a group chat it is the sender and the group id names the chat.
 * A message is stored in its chat's table (see db.MessageRunners); the status setters write
 * through onUpdateDB.
 */
public class XMessage {

	public static final int TYPE_TEXT = 1;
	public static final int TYPE_VOICE = 2;
	public static final int TYPE_PHOTO = 3;
	public static final int TYPE_VIDEO = 4;
	public static final int TYPE_LOCATION = 6;

	public static final int FROMTYPE_SINGLE = 1;
	public static final int FROMTYPE_GROUP = 2;

	/**
	 * Unique per message; SaveMessageRunner uses it to decide between update and insert.
	 */
	private String mId;
	private int mType;
	private String mUserId;
	private String mUserName;
	private String mGroupId;
	private int mFromType = FROMTYPE_SINGLE;
	private boolean mFromSelf;
	private long mSendTime;
	private String mContent;
	private String mDisplayName;
	private String mBubbleId;
	/**
	 * Download URL shared by voice, photo and video; only the type tells which it is.
	 */
	private String mUrl;
	private String mDownloadUrl;
	private String mThumbUrl;
	/**
	 * Seconds of voice or video, shared like the URLs.
	 */
	private int mSeconds;
	/**
	 * Stored as "latitude,longitude", see setLocation.
	 */
	private String mLocation;
	private boolean mReaded;
	private boolean mSended;
	private boolean mSendSuccess;
	private boolean mUploadSuccess;

	protected String mExtString;
	protected Object mExtObj;
	protected long mSize;

	/**
	 * Upload and download progress is in memory only: it is not written to the row, so a message
	 * read back starts not uploading and at 0 percent.
	 */
	private boolean mUploading;
	private int mUploadPercentage;
	private boolean mDownloading;

	public XMessage(String id, int type) {
		mId = id;
		mType = type;
	}

	/**
	 * Every column must exist in the cursor: getColumnIndex gives -1 for a missing one.
	 */
	public XMessage(Cursor cursor) {
		mId = getString(cursor, "messageid");
		mType = getInt(cursor, "type");
		mUserId = getString(cursor, "userid");
		mUserName = getString(cursor, "username");
		mGroupId = getString(cursor, "groupid");
		mFromType = getInt(cursor, "fromtype");
		mFromSelf = getInt(cursor, "fromself") == 1;
		mSendTime = cursor.getLong(cursor.getColumnIndex("sendtime"));
		mContent = getString(cursor, "content");
		mDisplayName = getString(cursor, "displayname");
		mBubbleId = getString(cursor, "bubbleid");
		mUrl = getString(cursor, "url");
		mDownloadUrl = getString(cursor, "downloadurl");
		mThumbUrl = getString(cursor, "thumburl");
		mSeconds = getInt(cursor, "seconds");
		mLocation = getString(cursor, "location");
		mReaded = getInt(cursor, "readed") == 1;
		mSended = getInt(cursor, "sended") == 1;
		mSendSuccess = getInt(cursor, "sendsuccess") == 1;
		mUploadSuccess = getInt(cursor, "uploadsuccess") == 1;
		mExtString = getString(cursor, "extstring");
		mSize = cursor.getLong(cursor.getColumnIndex("size"));
		// extobj is read back with Java serialization; a failure is printed and leaves mExtObj
		// null while the other fields are kept.
		byte[] data = cursor.getBlob(cursor.getColumnIndex("extobj"));
		if (data != null) {
			try {
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
				mExtObj = ois.readObject();
				ois.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String buildMessageId() {
		// A random UUID without its dashes, always 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * The columns of a chat table row; "autoid" is the table's own.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("messageid", mId);
		cv.put("type", mType);
		cv.put("userid", mUserId);
		cv.put("username", mUserName);
		cv.put("groupid", mGroupId);
		cv.put("fromtype", mFromType);
		cv.put("fromself", mFromSelf ? 1 : 0);
		cv.put("sendtime", mSendTime);
		cv.put("content", mContent);
		cv.put("displayname", mDisplayName);
		cv.put("bubbleid", mBubbleId);
		cv.put("url", mUrl);
		cv.put("downloadurl", mDownloadUrl);
		cv.put("thumburl", mThumbUrl);
		cv.put("seconds", mSeconds);
		cv.put("location", mLocation);
		cv.put("readed", mReaded ? 1 : 0);
		cv.put("sended", mSended ? 1 : 0);
		cv.put("sendsuccess", mSendSuccess ? 1 : 0);
		cv.put("uploadsuccess", mUploadSuccess ? 1 : 0);
		cv.put("extstring", mExtString);
		cv.put("size", mSize);
		// mExtObj must be serializable; if writing fails the error is printed and "extobj" is
		// stored as null.
		byte[] data = null;
		if (mExtObj != null) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(mExtObj);
				oos.close();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cv.put("extobj", data);
		return cv;
	}

	/**
	 * Writes this message's row again; called by the status setters.
	 */
	protected void onUpdateDB() {
		// Rewrites the whole row, so fields changed through plain setters are stored too; the row
		// goes to the table of getChatId, which must be set by then.
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, this);
	}

	public String getId() {
		return mId;
	}

	public int getType() {
		return mType;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	/**
	 * The id of the chat this message belongs to: the group in a group chat, else the other side.
	 */
	public String getChatId() {
		// The table a message lives in depends on this, so fromType and the ids must be set before
		// it is first saved.
		return isFromGroup() ? mGroupId : mUserId;
	}

	public int getFromType() {
		return mFromType;
	}

	public void setFromType(int fromType) {
		mFromType = fromType;
	}

	public boolean isFromGroup() {
		return mFromType == FROMTYPE_GROUP;
	}

	public boolean isFromSelf() {
		return mFromSelf;
	}

	public void setFromSelf(boolean fromSelf) {
		mFromSelf = fromSelf;
	}

	public long getSendTime() {
		return mSendTime;
	}

	public void setSendTime(long sendTime) {
		mSendTime = sendTime;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public String getBubbleId() {
		return mBubbleId;
	}

	public void setBubbleId(String bubbleId) {
		mBubbleId = bubbleId;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getExtString() {
		return mExtString;
	}

	public void setExtObj(Object obj) {
		mExtObj = obj;
	}

	public void setSize(long size) {
		mSize = size;
	}

	public long getSize() {
		return mSize;
	}

	/**
	 * Whether the local user has read this incoming message.
	 */
	public boolean isReaded() {
		return mReaded;
	}

	/**
	 * Marks the sending as over; isSendSuccess tells how it went.
	 */
	public void setSended() {
		mSended = true;
		// Persists immediately; SendMessageRunner calls setSendSuccess first, so the row is
		// written twice and ends with both values.
		onUpdateDB();
	}

	/**
	 * Puts the message back into the sending state, to send it again.
	 */
	public void setSending() {
		mSended = false;
		// Success is also cleared so a resend shows no stale success.
		mSendSuccess = false;
		onUpdateDB();
	}

	public boolean isSended() {
		return mSended;
	}

	public void setSendSuccess(boolean success) {
		mSendSuccess = success;
		onUpdateDB();
	}

	public boolean isSendSuccess() {
		return mSendSuccess;
	}

	public boolean isUploadSuccess() {
		return mUploadSuccess;
	}

	public void setUploadSuccess(boolean success) {
		mUploadSuccess = success;
		onUpdateDB();
	}

	public void setUploading(boolean uploading) {
		mUploading = uploading;
		// Starting or stopping an upload resets progress to 0.
		mUploadPercentage = 0;
	}

	public void setUploadPercentage(int percentage) {
		mUploadPercentage = percentage;
	}

	public void setDownloading(boolean downloading) {
		mDownloading = downloading;
	}

	/**
	 * {latitude, longitude}, or null when this message carries no location.
	 */
	public String[] getLocation() {
		if (mLocation == null) {
			return null;
		}
		// Split at the comma: setLocation(1.5, 2.25) stores "1.5,2.25" and gives {"1.5", "2.25"}.
		return mLocation.split(",");
	}

	public void setLocation(double latitude, double longitude) {
		// Relies on the decimal form of doubles having no comma, so the split always gives two
		// parts.
		mLocation = latitude + "," + longitude;
	}

	/**
	 * Where this message's media file is kept: the message folder, named by the message id.
	 */
	public String getFilePath() {
		// Photo uses ".jpg", video ".mp4", and every other type ".amr"; the name is the message
		// id, so each message has its own file.
		String ext = mType == TYPE_PHOTO ? ".jpg" : (mType == TYPE_VIDEO ? ".mp4" : ".amr");
		return IMFilePathManager.getInstance().getMessageFolderPath() + File.separator + mId + ext;
	}

	public String getPhotoFilePath() {
		return getFilePath();
	}

	public String getPhotoDownloadUrl() {
		return mDownloadUrl;
	}

	public void setPhotoDownloadUrl(String url) {
		mDownloadUrl = url;
	}

	public String getThumbPhotoDownloadUrl() {
		return mThumbUrl;
	}

	public void setThumbPhotoDownloadUrl(String url) {
		mThumbUrl = url;
	}

	public boolean isPhotoUploading() {
		return mType == TYPE_PHOTO && mUploading;
	}

	public String getVoiceFilePath() {
		return getFilePath();
	}

	public String getVoiceDownloadUrl() {
		return mDownloadUrl;
	}

	public void setVoiceDownloadUrl(String url) {
		mDownloadUrl = url;
	}

	public int getVoiceSeconds() {
		return mSeconds;
	}

	public void setVoiceSeconds(int seconds) {
		mSeconds = seconds;
	}

	public boolean isVoiceUploading() {
		return mType == TYPE_VOICE && mUploading;
	}

	public String getVideoFilePath() {
		return getFilePath();
	}

	/**
	 * The video's thumbnail picture, kept beside the video.
	 */
	public String getVideoThumbFilePath() {
		return IMFilePathManager.getInstance().getMessageFolderPath() + File.separator + mId + "_thumb.jpg";
	}

	public String getVideoDownloadUrl() {
		return mDownloadUrl;
	}

	public void setVideoDownloadUrl(String url) {
		mDownloadUrl = url;
	}

	public String getVideoThumbDownloadUrl() {
		return mThumbUrl;
	}

	public void setVideoThumbDownloadUrl(String url) {
		mThumbUrl = url;
	}

	public int getVideoSeconds() {
		return mSeconds;
	}

	public void setVideoSeconds(int seconds) {
		mSeconds = seconds;
	}

	public boolean isVideoUploading() {
		return mType == TYPE_VIDEO && mUploading;
	}

	public int getVideoUploadPercentage() {
		return mUploadPercentage;
	}

	public boolean isVideoDownloading() {
		return mType == TYPE_VIDEO && mDownloading;
	}

	/**
	 * Always 0: Http_Download reports no progress.
	 */
	public int getVideoDownloadPercentage() {
		return 0;
	}

	private static String getString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}

	private static int getInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndex(column));
	}
}
