/*
 * Builds each message row in two phases. A new row inflates the left or right layout, fills a
 * holder with its parts and wires clicks once. Then every getView call, for a new or a recycled
 * row, retags the parts with the current message and refreshes time, avatar, nickname, send state
 * and bubble before the subclass fills the content. The delegate's hooks each return true to take
 * over their step, and its onUpdateView always runs last, after the subclass. One provider
 * instance listens to clicks for all its rows and tells messages apart by the clicked view's tag.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.xiangyu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A message row with the common parts (message_common_left for others' messages,
 * message_common_right for one's own): send time, avatar, nickname, a content frame that
 * subclasses fill, and the send state (sending, failed). Avatar, content and warning clicks go to
 * the OnViewClickListener with the row's message. Each step first asks
 * IMGlobalSetting.msgViewProviderDelegate.
 */
public abstract class CommonViewProvider extends IMMessageViewProvider implements View.OnClickListener {

	public static class CommonViewHolder {
		public TextView mTextViewSendTime;
		public ImageView mImageViewAvatar;
		public TextView mTextViewNickname;
		public ViewGroup mContentView;
		public View mViewWarning;
		public View mButton;
		public View mViewSending;
		public SparseArray<View> mMapIdToView;
	}

	protected OnViewClickListener mOnViewClickListener;

	public CommonViewProvider(OnViewClickListener listener) {
		mOnViewClickListener = listener;
	}

	@Override
	public View getView(XMessage m, View convertView, ViewGroup parent) {
		CommonViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					m.isFromSelf() ? R.layout.message_common_right : R.layout.message_common_left, parent, false);
			holder = onCreateViewHolder();
			onSetViewHolder(convertView, holder, m);
			convertView.setTag(holder);
		} else {
			holder = (CommonViewHolder) convertView.getTag();
		}
		CommonViewProviderDelegate delegate = IMGlobalSetting.msgViewProviderDelegate;
		// Tags are reset on every call because recycled rows move to other messages, and onClick
		// reports whatever message is in the tag.
		if (delegate == null || !delegate.onSetViewTag(holder, m)) {
			holder.mImageViewAvatar.setTag(m);
			holder.mContentView.setTag(m);
			holder.mViewWarning.setTag(m);
			holder.mButton.setTag(m);
		}
		// Common parts come first, so the subclass and then the delegate can override them.
		updateCommonView(holder, m);
		onUpdateView(holder, m);
		if (delegate != null) {
			delegate.onUpdateView(holder, m);
		}
		return convertView;
	}

	protected CommonViewHolder onCreateViewHolder() {
		return new CommonViewHolder();
	}

	protected void onSetViewHolder(View convertView, CommonViewHolder holder, XMessage m) {
		holder.mTextViewSendTime = (TextView) convertView.findViewById(R.id.tvTime);
		holder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
		holder.mTextViewNickname = (TextView) convertView.findViewById(R.id.tvNickname);
		holder.mContentView = (ViewGroup) convertView.findViewById(R.id.viewContent);
		holder.mViewWarning = convertView.findViewById(R.id.viewWarning);
		holder.mButton = convertView.findViewById(R.id.btn);
		holder.mViewSending = convertView.findViewById(R.id.pb);
		CommonViewProviderDelegate delegate = IMGlobalSetting.msgViewProviderDelegate;
		if (delegate == null || !delegate.onSetViewHolder(holder, convertView, m, this)) {
			holder.mImageViewAvatar.setOnClickListener(this);
			holder.mContentView.setOnClickListener(this);
			holder.mContentView.setLongClickable(true);
			holder.mViewWarning.setOnClickListener(this);
			holder.mButton.setOnClickListener(this);
		}
	}

	/**
	 * Fills the content frame for m.
	 */
	protected void onUpdateView(CommonViewHolder holder, XMessage m) {
	}

	protected void setShowWarningView(View viewWarning, boolean bShow) {
		viewWarning.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (mOnViewClickListener != null) {
			// One listener serves all rows: the tag gives the message and the view id tells which
			// part was clicked, e.g. R.id.ivAvatar for the avatar.
			mOnViewClickListener.onViewClicked((XMessage) v.getTag(), v.getId());
		}
	}

	private void updateCommonView(CommonViewHolder holder, XMessage m) {
		if (IMGlobalSetting.msgViewInfoShowType == 0) {
			holder.mTextViewSendTime.setVisibility(View.VISIBLE);
			holder.mTextViewSendTime.setText(
					new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(m.getSendTime())));
		} else {
			holder.mTextViewSendTime.setVisibility(View.GONE);
		}

		// Only messages of type 10 (KEY_NOTICE) use a local drawable; when none is registered, 0
		// sends them to the card avatar like any other message.
		int avatarResId = m.getType() == LocalAvatar.KEY_NOTICE ? LocalAvatar.getAvatarResId(LocalAvatar.KEY_NOTICE)
				: 0;
		if (avatarResId != 0) {
			holder.mImageViewAvatar.setImageResource(avatarResId);
		} else {
			// Own messages show the local user's avatar; others show the sender's.
			VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar,
					m.isFromSelf() ? IMKernel.getLocalUser() : m.getUserId());
		}
		holder.mTextViewNickname.setText(m.getUserName());
		holder.mTextViewNickname.setVisibility(m.isFromGroup() ? View.VISIBLE : View.GONE);

		CommonViewProviderDelegate delegate = IMGlobalSetting.msgViewProviderDelegate;
		// The button is hidden before the delegate runs, so a delegate that wants it must show it.
		holder.mButton.setVisibility(View.GONE);
		if (delegate == null || !delegate.onUpdateSendStatus(holder, m)) {
			// For own messages: not yet sent shows the progress view, sent but failed shows the
			// warning, and sent and successful shows neither.
			boolean bSending = m.isFromSelf() && !m.isSended();
			holder.mViewSending.setVisibility(bSending ? View.VISIBLE : View.GONE);
			setShowWarningView(holder.mViewWarning, m.isFromSelf() && m.isSended() && !m.isSendSuccess());
		}
		if (delegate == null || !delegate.onSetContentViewBackground(holder, m)) {
			holder.mContentView.setBackgroundResource(
					m.isFromSelf() ? R.drawable.chat_bubble_right : R.drawable.chat_bubble_left);
		}
	}
}
