/*
 * Plugs into CommonViewProvider for received video messages. onSetViewHolder adds a layout with a
 * duration label and a progress bar to the row's content container, and onUpdateView repaints both
 * from the message each time. The label doubles as the thumbnail, because the preview is set as
 * its background.
 */
package com.garbenor.xiangyu.im.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.MessageThumbnailProvider;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.xiangyu.R;

/**
 * Renders type 4 video messages from other users: the thumbnail behind the duration, and the
 * progress while the video downloads. VideoViewRightProvider takes the user's own.
 */
public class VideoViewLeftProvider extends CommonViewProvider {

	protected static class VideoViewHolder extends CommonViewHolder{
		TextView mTextViewTime;
		ProgressBar mProgressBar;
	}
	
	public VideoViewLeftProvider(IMMessageViewProvider.OnViewClickListener listener) {
		super(listener);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() == false && message.getType() == XMessage.TYPE_VIDEO;
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new VideoViewHolder();
	}

	@Override
	protected void onSetViewHolder(View v, CommonViewHolder viewholder, XMessage m) {
		super.onSetViewHolder(v, viewholder, m);
		
		VideoViewHolder h = (VideoViewHolder) viewholder;
		View rootView = LayoutInflater.from(v.getContext()).inflate(R.layout.message_content_video, null);
		h.mTextViewTime = (TextView) rootView.findViewById(R.id.tvTime);
		h.mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb);
		h.mContentView.addView(rootView);
	}

	@Override
	protected void onUpdateView(CommonViewHolder viewHolder, XMessage m) {
		VideoViewHolder h = (VideoViewHolder) viewHolder;
		Bitmap bmp = MessageThumbnailProvider.loadThumbPhoto(m);
		// With no thumbnail, the default video drawable is shown; every update reloads it, so a
		// thumbnail that loads later appears on the next refresh.
		if(bmp == null) {
			h.mTextViewTime.setBackgroundResource(R.drawable.msg_video_default);
		}else {
			h.mTextViewTime.setBackgroundDrawable(new BitmapDrawable(XApplication.getApplication().getResources(), bmp));
		}
		// While downloading, the label text is cleared so only the progress shows; otherwise the
		// bar is hidden with GONE and the duration is shown again.
		if(m.isVideoDownloading()) {
			h.mProgressBar.setVisibility(View.VISIBLE);
			h.mProgressBar.setProgress(m.getVideoDownloadPercentage());
			h.mTextViewTime.setText(null);
		}else {
			h.mProgressBar.setVisibility(View.GONE);
			h.mTextViewTime.setText(getVideoTimeShow(m.getVideoSeconds()));
		}
	}
	
	/**
	 * A duration as minutes and seconds, e.g. 75 gives "1:15".
	 */
	protected String getVideoTimeShow(int seconds){
		// Minutes are not capped at 59 and seconds are zero-padded to two digits: 3725 gives
		// "62:05", and 0 gives "0:00".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
