/*
 * Adapter rows for recent chats, built on AbsBaseAdapter. onSetViewHolder looks up the row's views
 * once per inflated row and makes the adapter the avatar's click listener. onUpdateView fills the
 * row for each chat and stores the chat in the avatar's tag, so AbsBaseAdapter.onClick hands it to
 * the OnChildViewClickListener. Group chats use a local group avatar when one exists; all others
 * load the avatar by the chat id.
 */
package com.garbenor.im.ui.simpleimpl;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.RecentChat;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.xiangyu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of recent chats (adapter_recentchat): avatar, name, last message, its time and the unread
 * count. A click on the avatar goes to the OnChildViewClickListener.
 */
public class RecentChatAdapter extends AbsBaseAdapter {

	public static class RcViewHolder extends AbsBaseAdapter.ViewHolder {
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewContent;
		public TextView mTextViewTime;
		public TextView mTextViewUnread;
	}

	public RecentChatAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.adapter_recentchat;
	}

	@Override
	protected AbsBaseAdapter.ViewHolder onCreateViewHolder() {
		return new RcViewHolder();
	}

	@Override
	protected void onSetViewHolder(AbsBaseAdapter.ViewHolder viewHolder, View convertView) {
		RcViewHolder holder = (RcViewHolder) viewHolder;
		holder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
		holder.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
		holder.mTextViewContent = (TextView) convertView.findViewById(R.id.tvContent);
		holder.mTextViewTime = (TextView) convertView.findViewById(R.id.tvTime);
		holder.mTextViewUnread = (TextView) convertView.findViewById(R.id.tvUnread);
		// The adapter itself handles the click, so the click reaches the OnChildViewClickListener
		// with the avatar's tag.
		holder.mImageViewAvatar.setOnClickListener(this);
	}

	@Override
	protected void onUpdateView(AbsBaseAdapter.ViewHolder viewHolder, Object item, int position) {
		RcViewHolder holder = (RcViewHolder) viewHolder;
		RecentChat rc = (RecentChat) item;
		// The tag is set on every bind, because recycled rows would otherwise report the chat they
		// showed before.
		holder.mImageViewAvatar.setTag(rc);
		// For activity type 2 the local group avatar is used; a result of 0 means there is none,
		// and then the avatar is loaded by id as for everyone else.
		int avatarResId = rc.getActivityType() == 2 ? LocalAvatar.getAvatarResId(LocalAvatar.KEY_GROUP) : 0;
		if (avatarResId != 0) {
			holder.mImageViewAvatar.setImageResource(avatarResId);
		} else {
			VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, rc.getId());
		}
		holder.mTextViewName.setText(rc.getName());
		holder.mTextViewContent.setText(rc.getContent());
		holder.mTextViewTime.setText(formatTime(rc.getTime()));
		int unread = rc.getUnreadMessageCount();
		holder.mTextViewUnread.setText(String.valueOf(unread));
		// A count of 0 hides the badge; the text is still set.
		holder.mTextViewUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * "HH:mm" today, else "MM-dd".
	 */
	protected String formatTime(long time) {
		// HH is a 24-hour clock, so 9:05 pm today shows as 21:05; a time on any other day shows
		// only month and day.
		String pattern = DateUtils.isToday(time) ? "HH:mm" : "MM-dd";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}
