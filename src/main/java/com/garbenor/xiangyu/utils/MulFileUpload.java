/*
 * Uploads a merchant's photos and videos one item at a time through events on the shared
 * AndroidEventManager, then sends the merchant info holding the returned URLs. Call create first,
 * then setUploadStatusListener, then startUpload. After that, onEventRunEnd drives the chain. A
 * video item posts its video, then its photo. A photo's success finishes the item and starts the
 * next one. After the last item, Http_UploadMerchantInfo is pushed. A failed step calls breakRun,
 * which removes all listeners, sets status 3 and reports onUploadBreak. A finished chain reports
 * onUploadEnd.
 */
package com.garbenor.xiangyu.utils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.xiangyu.XHEventCode;
import com.garbenor.xiangyu.XHSharedPreferenceDefine;
import com.garbenor.xiangyu.activity.NoSubmitActivity;
import com.garbenor.xiangyu.model.MerchantInfo;
import com.garbenor.xiangyu.model.MerchantPhotoInfo;

import java.io.File;
import java.util.ArrayList;

public class MulFileUpload implements EventManager.OnEventListener {

	private ArrayList<MerchantPhotoInfo> photoinfos = new ArrayList<MerchantPhotoInfo>();
	private MerchantInfo info;
	/**
	 * Index of the item being uploaded, which also equals the number of items already finished. It
	 * is saved on failure.
	 */
	private int temp = 0;
	/**
	 * Position in info's photo list for the Http_UploadPhotoInfo chain. Each success sends the
	 * next photo until the list ends.
	 */
	private int temp1 = 0;
	private ArrayList<MerchantPhotoInfo> photosUrl = new ArrayList<MerchantPhotoInfo>();
	private OnUploadStatusListener uploadStatusListener;
	private Object xProgressRunnable;
	private Object myHandler;
	private float mAllFileSize;
	private float mHasUploadSize = 0;
	private MerchantPhotoInfo mCurrentItem;
	private MerchantInfo oldInfo;
	private AndroidEventManager mEventManager = AndroidEventManager.getInstance();

	public MulFileUpload() {
		// Listeners are added only in the constructor. The later steps remove them one by one, or
		// all at once in breakRun.
		mEventManager.addEventListener(XHEventCode.HTTP_PostFile, this, false);
		mEventManager.addEventListener(XHEventCode.Http_UploadMerchantInfo, this, false);
		mEventManager.addEventListener(XHEventCode.Http_UploadPhotoInfo, this, false);
	}

	@Override
	public void onEventRunEnd(Event evt) {
		if (evt.getEventCode() == XHEventCode.HTTP_PostFile) {
			if (evt.isSuccess()) {
				String url = (String) evt.getReturnParamAtIndex(0);
				String thumburl = (String) evt.getReturnParamAtIndex(1);
				mHasUploadSize += getCurrentFileSize();
				// Reads back the type string that uploadFile or the video branch passed as the
				// first event parameter.
				String type = (String) evt.getParamAtIndex(0);
				//2：视频 1:图片
				if ("2".equals(type)) {
					mCurrentItem.setmVideoPath(url);
					// After the video succeeds, the same item's photo is posted as type 1, so a
					// video item only finishes when its photo succeeds.
					mEventManager.pushEvent(XHEventCode.HTTP_PostFile, "1", mCurrentItem.getmPhotoPath(), xProgressRunnable, myHandler);
				} else {
					mCurrentItem.setmPhotoPath(url);
					mCurrentItem.setmThumbPath(thumburl);	
					temp++;
					photosUrl.add(mCurrentItem);
					// With 3 items, successes at temp 1 and 2 start the next upload. At temp 3 the
					// merchant info is sent.
					if (temp < photoinfos.size()) {
						uploadFile(temp);
					}else {
						mEventManager.removeEventListener(XHEventCode.HTTP_PostFile, this);
						// photosUrl holds the same item objects as photoinfos, now carrying server
						// paths and thumbnails.
						info.setmPhotoInfos(photosUrl);
						mEventManager.pushEvent(XHEventCode.Http_UploadMerchantInfo,info);
					}
				}
			} else {
				String key = oldInfo.mId;
				// Stores the count of finished items under the merchant id, for example "2" after
				// two items completed.
				XHSharedPreferenceDefine.setStringValue(key, temp + "");
				breakRun();
			}

		}
		if (evt.getEventCode() == XHEventCode.Http_UploadMerchantInfo) {
			if (evt.isSuccess()) {
				mEventManager.removeEventListener(XHEventCode.Http_UploadMerchantInfo, this);
				uploadStatusListener.onUploadEnd(info);
			} else {
				breakRun();
			}

		}
		if (evt.getEventCode() == XHEventCode.Http_UploadPhotoInfo) {
			if (evt.isSuccess()) {
				String sid = (String) evt.getReturnParamAtIndex(0);
				
				temp1++;
				if (temp1 < info.getmPhotoInfos().size()) {
					MerchantPhotoInfo photoInfo = info.getmPhotoInfos().get(temp1);
					mEventManager.pushEvent(XHEventCode.Http_UploadPhotoInfo, sid,photoInfo);
				} else {
					mEventManager.removeEventListener(XHEventCode.Http_UploadPhotoInfo, this);
					uploadStatusListener.onUploadEnd(info);
				}
			}else {
				breakRun();
			}
	
		}
	}

	public void startUpload() {
		reset();
		// An empty list starts nothing, so neither callback fires.
		if (photoinfos.size() > 0) {
			uploadFile(temp);
		}
	}

	public void reset() {
		temp = 0;
		temp1 = 0;
		photosUrl.clear();
	}

	public void uploadFile(int position) {
		// The position must lie within photoinfos, or get throws.
		mCurrentItem = photoinfos.get(position);
		String type;
		if (mCurrentItem.getmIsVideo()) {
			 type = "2";
			mEventManager.pushEvent(XHEventCode.HTTP_PostFile, type, mCurrentItem.getmVideoPath(),
					xProgressRunnable, myHandler);
		} else {
			type = "1";
			mEventManager.pushEvent(XHEventCode.HTTP_PostFile, type, mCurrentItem.getmPhotoPath(),
					xProgressRunnable, myHandler);
		}
	}

	public void create(MerchantInfo info, NoSubmitActivity.XProgressRunnable xProgressRunnable, NoSubmitActivity.MyHandler myHandler) {
		// oldInfo and info point to the same object, and breakRun reports through oldInfo.
		oldInfo = info;
		this.info = info;
		this.photoinfos = info.getmPhotoInfos();
		System.out.println("photo size" + info.getmPhotoInfos().size());
		this.xProgressRunnable = xProgressRunnable;
		this.myHandler = myHandler;
		// The total is computed once here, so later changes to the files are not reflected.
		mAllFileSize = getTotleFileSize();
	}

	public OnUploadStatusListener getUploadStatusListener() {
		return uploadStatusListener;
	}

	public void setUploadStatusListener(OnUploadStatusListener uploadStatusListener) {
		this.uploadStatusListener = uploadStatusListener;
	}

	public int getIndex() {
		return temp;
	}

	public int getSize() {
		return photoinfos.size();
	}

	public float getCurrentFileSize() {
		float size = 0;
		if (mCurrentItem.getmIsVideo()) {
			float photoSize = getFileSize(mCurrentItem.getmPhotoPath());
			float videoSize = getFileSize(mCurrentItem.getmVideoPath());
			size = (photoSize + videoSize);
		} else {
			size = getFileSize(mCurrentItem.getmPhotoPath());
		}
		return size;
	}

	public float getFileSize(String path) {
		File file = new File(path);
		// File.length returns 0 for a missing file, so such an item adds nothing to the sizes.
		float size = file.length();
		return size;
	}

	private float getTotleFileSize() {
		float t_size = 0;
		for (int i = 0; i < photoinfos.size(); i++) {
			t_size += getFileSize(photoinfos.get(i).getmPhotoPath());
			// A video item counts both its photo and its video, matching the two posts it makes.
			if (photoinfos.get(i).getmIsVideo())
				t_size += getFileSize(photoinfos.get(i).getmVideoPath());
		}
		return t_size;
	}

	public float getAllFileSize() {
		return mAllFileSize;
	}

	public float getHasUploadFileSize() {
		return mHasUploadSize;
	}

	public void breakRun() {
		mEventManager.removeEventListener(XHEventCode.HTTP_PostFile, this);
		mEventManager.removeEventListener(XHEventCode.Http_UploadMerchantInfo, this);
		mEventManager.removeEventListener(XHEventCode.Http_UploadPhotoInfo, this);
		// Status 3 marks the merchant info as an interrupted upload before the listener receives
		// it.
		oldInfo.setStatus(3);
		uploadStatusListener.onUploadBreak(oldInfo);
	}

	public interface OnUploadStatusListener {
		public void onUploadEnd(MerchantInfo info);

		public void onUploadBreak(MerchantInfo info);

	}
}
