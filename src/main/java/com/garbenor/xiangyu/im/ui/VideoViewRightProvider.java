/*
 * Renders video messages sent by the current user, reusing the view holder built by
 * VideoViewLeftProvider. onUpdateView first draws the thumbnail from MessageThumbnailProvider, or
 * a default drawable when none loads, as the background of the time text view. It then sets the
 * progress bar, button and duration text for one of four states: uploading, downloading, uploaded,
 * or anything else.
 */
package com.garbenor.xiangyu.im.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ProgressBar;

import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.MessageThumbnailProvider;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.xiangyu.R;

public class VideoViewRightProvider extends VideoViewLeftProvider{

	public VideoViewRightProvider(IMMessageViewProvider.OnViewClickListener listener) {
		super(listener);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// Only self-sent videos are accepted here, so received videos are left to another
		// provider.
		return message.isFromSelf() && message.getType() == XMessage.TYPE_VIDEO;
	}

	@Override
	protected void onUpdateView(CommonViewProvider.CommonViewHolder viewHolder, XMessage m) {
		// The cast assumes the holder was created by VideoViewLeftProvider; any other holder type
		// throws ClassCastException.
		VideoViewLeftProvider.VideoViewHolder vHolder = (VideoViewLeftProvider.VideoViewHolder) viewHolder;
		Bitmap bmp = MessageThumbnailProvider.loadThumbPhoto(m);
		if(bmp == null) {
			vHolder.mTextViewTime.setBackgroundResource(R.drawable.msg_video_default);
		}else {
			vHolder.mTextViewTime.setBackgroundDrawable(new BitmapDrawable(XApplication.getApplication().getResources(), bmp));
		}
		
		// Uploading is tested before downloading, so a message reporting both shows the upload
		// percentage.
		if(m.isVideoUploading()) {
			ProgressBar pb = vHolder.mProgressBar;
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(m.getVideoUploadPercentage());
			vHolder.mTextViewTime.setText(null);
			vHolder.mButton.setVisibility(View.VISIBLE);
		}else if(m.isVideoDownloading()) {
			vHolder.mProgressBar.setVisibility(View.VISIBLE);
			vHolder.mProgressBar.setProgress(m.getVideoDownloadPercentage());
			vHolder.mTextViewTime.setText(null);
			vHolder.mButton.setVisibility(View.VISIBLE);
		}else if(m.isUploadSuccess()){
			vHolder.mProgressBar.setVisibility(View.GONE);
			vHolder.mTextViewTime.setText(getVideoTimeShow(m.getVideoSeconds()));
			vHolder.mButton.setVisibility(View.GONE);
		}else {
			vHolder.mProgressBar.setVisibility(View.GONE);
			setShowWarningView(vHolder.mViewWarning, true);
			vHolder.mTextViewTime.setText(getVideoTimeShow(m.getVideoSeconds()));
			vHolder.mButton.setVisibility(View.GONE);
		}
	}
	
}
