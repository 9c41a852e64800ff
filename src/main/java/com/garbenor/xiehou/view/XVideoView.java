/*
 * Relays MediaPlayer info events about buffering. When buffering starts it calls onCaching, and
 * when it ends it calls onCacheBufferUpdate with the current buffered percentage.
 */
package com.garbenor.xiehou.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells a listener when playback stops to buffer and how much is buffered when
 * it goes on.
 */
public class XVideoView extends VideoView implements MediaPlayer.OnInfoListener{
	
	public static interface OnBufferCacheListener{
		public void onCaching(XVideoView vv);
		
		public void onCacheBufferUpdate(int percentage);
	}
	
	private OnBufferCacheListener mOnBufferCacheListener;

	public XVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers itself at construction. A later outside call to setOnInfoListener replaces it
		// and stops the buffering callbacks.
		setOnInfoListener(this);
	}
	
	public void setOnBufferCacheListener(OnBufferCacheListener listener) {
		mOnBufferCacheListener = listener;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if(mOnBufferCacheListener != null){
			if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
				mOnBufferCacheListener.onCaching(this);
			}else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
				mOnBufferCacheListener.onCacheBufferUpdate(getBufferPercentage());
			}
		}
		// Always returns false, so every info event is reported as not handled. Info codes other
		// than buffering start and end are ignored.
		return false;
	}
}
