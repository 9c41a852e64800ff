/*
 * Uploads the media of an outgoing photo, voice or video message through the HTTP_PostFile event,
 * with one subclass per type that getProcessor picks. upload registers a stop flag under the
 * message id and marks the message as uploading. It then runs the subclass's onUpload, which calls
 * postFile once per file, and in finally it clears both the mark and the flag whatever the
 * outcome. cancel only sets that flag, so it has an effect only while an upload of the same id is
 * running. postFile must be called from inside upload, or it gets no flag.
 */
package com.garbenor.im.messageprocessor;

import android.os.Handler;
import android.os.Looper;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMModule;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads the media file of an outgoing message (HTTP_PostFile) before the message is sent; runs
 * on the sending thread. cancel stops a running upload.
 */
public abstract class MessageUploadProcessor extends IMModule {

	/**
	 * A flag exists for an id only between the start and the end of upload for that message.
	 */
	private final Map<String, AtomicBoolean> mMapIdToStop = new ConcurrentHashMap<String, AtomicBoolean>();

	/**
	 * The registered processor of xm's type (photo, voice or video), or null.
	 */
	public static MessageUploadProcessor getProcessor(XMessage xm) {
		Class<?> cls = null;
		if (xm.getType() == XMessage.TYPE_PHOTO) {
			cls = PhotoMessageUploadProcessor.class;
		} else if (xm.getType() == XMessage.TYPE_VOICE) {
			cls = VoiceMessageUploadProcessor.class;
		} else if (xm.getType() == XMessage.TYPE_VIDEO) {
			cls = VideoMessageUploadProcessor.class;
		}
		return cls == null ? null : (MessageUploadProcessor) IMKernel.getInstance().getModule(cls.getName());
	}

	/**
	 * The upload type code HTTP_PostFile takes for xm's file.
	 */
	protected abstract String getUploadType(XMessage xm);

	/**
	 * Uploads xm's file(s) with postFile and keeps the URLs in xm; true on success.
	 */
	protected abstract boolean onUpload(XMessage xm);

	public boolean upload(XMessage xm) {
		mMapIdToStop.put(xm.getId(), new AtomicBoolean());
		xm.setUploading(true);
		try {
			boolean success = onUpload(xm);
			if (success) {
				xm.setUploadSuccess(true);
			}
			return success;
		} finally {
			xm.setUploading(false);
			mMapIdToStop.remove(xm.getId());
		}
	}

	public void cancel(XMessage xm) {
		AtomicBoolean stop = mMapIdToStop.get(xm.getId());
		if (stop != null) {
			stop.set(true);
		}
	}

	/**
	 * Posts a file of xm; the event returns the file's URL and its thumbnail's URL (or null).
	 */
	protected Event postFile(XMessage xm, String type, String filePath) {
		// The progress runnable and a main-looper Handler go to the event together with the file
		// and the stop flag.
		return AndroidEventManager.getInstance().runEvent(EventCode.HTTP_PostFile, type, filePath,
				new UploadProgress(xm), new Handler(Looper.getMainLooper()), mMapIdToStop.get(xm.getId()));
	}

	/**
	 * Keeps the upload's percentage in the message.
	 */
	private static class UploadProgress extends HttpUtils.ProgressRunnable {

		private final XMessage mMessage;

		UploadProgress(XMessage xm) {
			mMessage = xm;
		}

		@Override
		public void run() {
			if (mTotalSize > 0) {
				// The percentage comes from the bytes sent so far, e.g. 512 of 2048 gives 25; the
				// zero check keeps an unknown total from dividing by zero.
				mMessage.setUploadPercentage((int) (mSentSize * 100 / mTotalSize));
			}
		}
	}
}
