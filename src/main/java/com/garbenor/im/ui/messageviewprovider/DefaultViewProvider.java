/*
 * Builds and fills the framework's message rows for one side of the chat, sent or received.
 * acceptHandle decides which messages this provider draws. onSetViewHolder builds the content view
 * once per row view, choosing it by the configured type. onUpdateView then fills that content for
 * each message bound to the row.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.MessageThumbnailProvider;
import com.garbenor.xiangyu.R;

/**
 * The framework's own rows of one side: photos (thumbnail), voices (length) and, with type 0, any
 * other message as its text content.
 */
public class DefaultViewProvider extends CommonViewProvider {

	/**
	 * The message type this provider draws; 0 means it takes every type of its side and draws it
	 * as text.
	 */
	private final int mType;
	private final boolean mFromSelf;

	private static class ContentViewHolder extends CommonViewHolder {
		ImageView mImageViewPhoto;
		TextView mTextView;
	}

	public DefaultViewProvider(OnViewClickListener listener, int type, boolean bFromSelf) {
		super(listener);
		mType = type;
		mFromSelf = bFromSelf;
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// For example, a provider built with type 0 and bFromSelf true accepts every sent message,
		// while one built with TYPE_VOICE and false accepts only received voices.
		return message.isFromSelf() == mFromSelf && (mType == 0 || message.getType() == mType);
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new ContentViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, CommonViewHolder holder, XMessage m) {
		// The base setup runs first; the content inflated below is added into h.mContentView.
		super.onSetViewHolder(convertView, holder, m);
		ContentViewHolder h = (ContentViewHolder) holder;
		LayoutInflater inflater = LayoutInflater.from(convertView.getContext());
		View content;
		// The layout is chosen by mType, not by the message's own type, so a type-0 provider
		// always uses the text layout.
		if (mType == XMessage.TYPE_PHOTO) {
			// Inflated without attaching to the parent; it is added by the addView call at the end
			// of this method.
			content = inflater.inflate(R.layout.message_content_photo, h.mContentView, false);
			h.mImageViewPhoto = (ImageView) content.findViewById(R.id.iv);
		} else if (mType == XMessage.TYPE_VOICE) {
			content = inflater.inflate(mFromSelf ? R.layout.message_content_voice_right : R.layout.message_content_voice_left,
					h.mContentView, false);
			h.mTextView = (TextView) content.findViewById(R.id.tvContent);
		} else {
			content = inflater.inflate(R.layout.message_content_text, h.mContentView, false);
			h.mTextView = (TextView) content.findViewById(R.id.tvContent);
		}
		h.mContentView.addView(content);
	}

	@Override
	protected void onUpdateView(CommonViewHolder holder, XMessage m) {
		ContentViewHolder h = (ContentViewHolder) holder;
		if (mType == XMessage.TYPE_PHOTO) {
			// A thumbnail found locally is shown directly; otherwise the image is loaded from the
			// thumbnail URL, with default_pic_126 as the default.
			Bitmap bmp = MessageThumbnailProvider.loadThumbPhoto(m);
			if (bmp == null) {
				XApplication.setBitmapEx(h.mImageViewPhoto, m.getThumbPhotoDownloadUrl(), R.drawable.default_pic_126);
			} else {
				h.mImageViewPhoto.setImageBitmap(bmp);
			}
		} else if (mType == XMessage.TYPE_VOICE) {
			// The length is shown as seconds followed by two apostrophes, so 5 shows as 5''.
			h.mTextView.setText(m.getVoiceSeconds() + "''");
		} else {
			h.mTextView.setText(m.getContent());
		}
	}
}
