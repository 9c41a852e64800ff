/*
 * The chat screen that shows a chat's messages, sends new ones and acts on taps on messages.
 * onCreate reads the chat from the intent extras, connects the edit view and fills the list from
 * the database. It then listens for HandleRecentChat, IM_SendMessage and DB_DeleteMessage so the
 * list follows messages that arrive, sends and deletions. Each outgoing message takes the same
 * path: createXMessage, then onInitMessage fills its chat, sender and time, then
 * onNewMessageEdited shows, stores and sends it. mIsResumed ties clearing the unread count to the
 * screen being in front.
 */
package com.garbenor.im.ui.simpleimpl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.RecordViewHelper;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMMessage;
import com.garbenor.im.RecentChatManager;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageRunners;
import com.garbenor.im.messageprocessor.MessageUploadProcessor;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.TypeSendPlugin;
import com.garbenor.im.ui.XBaseActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.view.XChatEditView;
import com.garbenor.view.XChatListView;
import com.garbenor.xiangyu.R;

import java.io.File;

/**
 * A chat screen (activity_chat: the list R.id.lv, the edit view R.id.chatEditView) with the user
 * or group of the intent extras "id" and "name". It shows the chat's stored messages and those
 * that arrive, sends what the edit view gives (text, plugins, voice recordings; stored, then
 * IM_SendMessage) and acts on taps on the messages. While it shows, the chat has no unread messages.
 */
public abstract class ChatActivity extends XBaseActivity implements IMMessageViewProvider.OnViewClickListener,
		XChatEditView.OnEditListener, RecordViewHelper.OnRecordListener {

	/**
	 * Id of the copy item in the context menu of a text message.
	 */
	protected static final int MENUID_COPY = 1;

	protected String mId;
	protected String mName;

	protected XChatEditView mEditView;
	protected XChatListView mListView;
	protected IMMessageAdapter mMessageAdapter;

	/**
	 * True between onResume and onPause; unread counts are cleared for incoming messages only
	 * while it is set.
	 */
	private boolean mIsResumed;
	/**
	 * A single player is used for voice messages; starting a new voice releases the previous one,
	 * and onDestroy releases it last.
	 */
	private MediaPlayer mMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate; onInitAttribute uses mName for the title.
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		super.onCreate(savedInstanceState);
		mEditView = (XChatEditView) findViewById(R.id.chatEditView);
		mEditView.setOnEditListener(this);
		mEditView.setOnRecordListener(this);
		// onInit needs the layout from super.onCreate, because it looks up R.id.lv.
		onInit();
		addAndManageEventListener(EventCode.HandleRecentChat);
		addAndManageEventListener(EventCode.IM_SendMessage);
		addAndManageEventListener(EventCode.DB_DeleteMessage);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_chat;
		ba.mTitleText = mName;
		ba.mAddBackButton = true;
	}

	/**
	 * XMessage.FROMTYPE_SINGLE or FROMTYPE_GROUP.
	 */
	protected abstract int getFromType();

	/**
	 * Sets up the message list; a subclass may set mListView before.
	 */
	protected void onInit() {
		if (mListView == null) {
			mListView = (XChatListView) findViewById(R.id.lv);
		}
		mMessageAdapter = new IMMessageAdapter(this, this);
		mListView.setAdapter(mMessageAdapter);
		// Every stored message is shown, so there is nothing earlier to pull down for.
		mListView.setCanRun(false);
		registerForContextMenu(mListView);
		reloadMessageFromDB();
	}

	/**
	 * Replaces the whole list with every stored message of the chat and shows the newest one.
	 */
	protected void reloadMessageFromDB() {
		mMessageAdapter.replaceAll(MessageRunners.readMessages(mId, null));
		scrollToBottom();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
		// Opening or returning to the chat marks all of its messages read.
		RecentChatManager.getInstance().clearUnreadMessageCount(mId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsResumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.HandleRecentChat) {
			Object obj = event.getParamAtIndex(0);
			// Only messages whose from type and chat id match this chat are handled.
			if (obj instanceof XMessage && isOfThisChat((XMessage) obj)) {
				XMessage xm = (XMessage) obj;
				// Whether the message is new is checked before addItem; the messages sent from
				// this screen come back through this event, are already in the list and so do not
				// count as received.
				boolean bNew = !mMessageAdapter.contains(xm.getId());
				mMessageAdapter.addItem(xm);
				if (bNew && !xm.isFromSelf()) {
					onReceiveMessage(xm);
				}
				// While the screen is in front, each message that arrives is marked read at once.
				if (mIsResumed) {
					RecentChatManager.getInstance().clearUnreadMessageCount(mId);
				}
			}
		} else if (code == EventCode.IM_SendMessage) {
			XMessage xm = (XMessage) event.getParamAtIndex(0);
			// Only a message the adapter already holds is passed to addItem again, so messages of
			// this chat that are not shown here are not added by this event.
			if (isOfThisChat(xm) && mMessageAdapter.contains(xm.getId())) {
				mMessageAdapter.addItem(xm);
			}
		} else if (code == EventCode.DB_DeleteMessage) {
			// Parameter 0 is the chat id whose messages were deleted; the list is then read again
			// from the database.
			if (mId.equals(event.getParamAtIndex(0))) {
				reloadMessageFromDB();
			}
		}
	}

	/**
	 * A new message of the other side has arrived in this chat.
	 */
	protected void onReceiveMessage(XMessage m) {
		scrollToBottom();
	}

	@Override
	public boolean onSendCheck() {
		return true;
	}

	@Override
	public void onSendText(String text) {
		XMessage xm = createXMessage(XMessage.TYPE_TEXT);
		xm.setContent(text);
		onInitMessage(xm);
		onNewMessageEdited(xm, false);
	}

	@Override
	public void onSendPlugin(SendPlugin sp) {
		// The photo and camera plugins only start choosing; the chosen picture comes back through
		// onPictureChoosed.
		if (sp instanceof TypeSendPlugin) {
			int type = ((TypeSendPlugin) sp).getType();
			if (type == TypeSendPlugin.TYPE_PHOTO) {
				if (IMGlobalSetting.sendPhotoUseMultiChoose) {
					launchPictureChoose();
				} else {
					choosePhoto();
				}
			} else if (type == TypeSendPlugin.TYPE_CAMERA) {
				launchCamera(false);
			}
		} else {
			// Any other plugin builds its message itself; null means nothing is sent.
			XMessage xm = sp.createXMessage();
			if (xm != null) {
				onInitMessage(xm);
				onNewMessageEdited(xm, false);
			}
		}
	}

	@Override
	public void onRecordEnded(String filePath, long recordTimeMillis) {
		// The same check that guards sending text applies to recordings; by default it allows
		// everything.
		if (!onSendCheck()) {
			return;
		}
		XMessage xm = createXMessage(XMessage.TYPE_VOICE);
		// FileHelper.copyFile is given the new message's voice file path and the recorded file.
		FileHelper.copyFile(xm.getVoiceFilePath(), filePath);
		// Rounds the length to the nearest second, with at least 1: 1499 ms gives 1999 / 1000 = 1,
		// 1500 ms gives 2, and 300 ms gives 0, which is raised to 1.
		xm.setVoiceSeconds((int) Math.max(1, (recordTimeMillis + 500) / 1000));
		onInitMessage(xm);
		onNewMessageEdited(xm, false);
	}

	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		XMessage xm = createXMessage(XMessage.TYPE_PHOTO);
		FileHelper.copyFile(xm.getPhotoFilePath(), filePath);
		xm.setDisplayName(displayName);
		onInitMessage(xm);
		onNewMessageEdited(xm, false);
	}

	protected XMessage createXMessage(int type) {
		// A new message id each time; IMGlobalSetting.msgFactory, when set, decides the message
		// class, and otherwise IMMessage is used.
		String id = XMessage.buildMessageId();
		return IMGlobalSetting.msgFactory == null ? new IMMessage(id, type)
				: IMGlobalSetting.msgFactory.createXMessage(id, type);
	}

	/**
	 * Fills an outgoing message of this chat: its chat, sender and time.
	 */
	protected void onInitMessage(XMessage m) {
		m.setFromType(getFromType());
		// In a group the chat id is the group id and the sender is the local user; in a single
		// chat the user id is the other side, named by mName or, when that is empty, by the cached
		// name.
		if (getFromType() == XMessage.FROMTYPE_GROUP) {
			m.setGroupId(mId);
			m.setUserId(IMKernel.getLocalUser());
			m.setUserName(VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser()));
		} else {
			m.setUserId(mId);
			m.setUserName(TextUtils.isEmpty(mName) ? VCardProvider.getInstance().getCacheName(mId) : mName);
		}
		m.setSendTime(System.currentTimeMillis());
		m.setFromSelf(true);
	}

	/**
	 * Shows a new outgoing message; unless bSended (it is stored and sent already) it is stored
	 * and sent.
	 */
	protected void onNewMessageEdited(XMessage m, boolean bSended) {
		// The message is shown before it is stored and sent, so it appears at once.
		mMessageAdapter.addItem(m);
		scrollToBottom();
		if (!bSended) {
			// The message is stored and the recent chats updated with runEvent before the send is
			// pushed with pushEvent.
			mEventManager.runEvent(EventCode.DB_SaveMessage, m);
			mEventManager.runEvent(EventCode.HandleRecentChat, m);
			onSendMessage(m);
		}
	}

	/**
	 * The one place sending starts, used both for new messages and for resends.
	 */
	protected void onSendMessage(XMessage m) {
		mEventManager.pushEvent(EventCode.IM_SendMessage, m);
	}

	@Override
	public void onViewClicked(XMessage m, int viewId) {
		// The row view's id picks the action: the avatar, the content (by message type), the
		// warning mark (resend) or R.id.btn (cancel upload).
		if (viewId == R.id.ivAvatar) {
			onAvatarClicked(m);
		} else if (viewId == R.id.viewContent) {
			int type = m.getType();
			if (type == XMessage.TYPE_PHOTO) {
				onPhotoContentViewClicked(m);
			} else if (type == XMessage.TYPE_VOICE) {
				playVoice(m);
			} else if (type == XMessage.TYPE_VIDEO) {
				onVideoContentViewClicked(m);
			} else if (type == XMessage.TYPE_LOCATION) {
				onLocationContentViewClicked(m);
			}
		} else if (viewId == R.id.viewWarning) {
			onResendClicked(m);
		} else if (viewId == R.id.btn) {
			// Only a message with a running upload has a processor; otherwise the tap does
			// nothing.
			MessageUploadProcessor processor = MessageUploadProcessor.getProcessor(m);
			if (processor != null) {
				processor.cancel(m);
			}
		}
	}

	protected void onAvatarClicked(XMessage m) {
	}

	protected void onLocationContentViewClicked(XMessage m) {
	}

	protected void onPhotoContentViewClicked(XMessage m) {
		Intent intent = new Intent(this, ViewPictureActivity.class);
		intent.putExtra("path", m.getPhotoFilePath());
		intent.putExtra("url", m.getPhotoDownloadUrl());
		startActivity(intent);
	}

	/**
	 * Plays the video, downloading it first when it is not here yet.
	 */
	protected void onVideoContentViewClicked(final XMessage m) {
		// A video already on disk is played; otherwise it is downloaded only when a URL exists and
		// no download of it is running.
		if (new File(m.getVideoFilePath()).exists()) {
			viewVideo(m);
		} else if (!TextUtils.isEmpty(m.getVideoDownloadUrl()) && !m.isVideoDownloading()) {
			// The downloading flag is set and the rows refreshed, so the row can show the
			// download; a second tap meanwhile is ignored.
			m.setDownloading(true);
			mMessageAdapter.notifyDataSetChanged();
			mEventManager.pushEventEx(EventCode.Http_Download, new EventManager.OnEventListener() {
				@Override
				public void onEventRunEnd(Event event) {
					m.setDownloading(false);
					mMessageAdapter.notifyDataSetChanged();
					// The flag is cleared whether or not the download worked, but the video opens
					// only on success.
					if (event.isSuccess()) {
						viewVideo(m);
					}
				}
			}, m.getVideoDownloadUrl(), m.getVideoFilePath());
		}
	}

	protected void viewVideo(XMessage m) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(m.getVideoFilePath())), "video/*");
		startActivity(intent);
	}

	protected void playVoice(XMessage m) {
		// The local voice file is preferred; otherwise playback streams from the download URL, and
		// with neither nothing happens.
		String source = new File(m.getVoiceFilePath()).exists() ? m.getVoiceFilePath() : m.getVoiceDownloadUrl();
		if (TextUtils.isEmpty(source)) {
			return;
		}
		// Any voice still playing stops, so only one plays at a time.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(source);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a failed message again, after asking when IMGlobalSetting.msgReSendDialog is set.
	 */
	protected void onResendClicked(final XMessage m) {
		if (IMGlobalSetting.msgReSendDialog) {
			showYesNoDialog(R.string.im_resend_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						resend(m);
					}
				}
			});
		} else {
			resend(m);
		}
	}

	private void resend(XMessage m) {
		// The message is marked as sending and the rows are refreshed before it is sent again
		// through onSendMessage.
		m.setSending();
		mMessageAdapter.notifyDataSetChanged();
		onSendMessage(m);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The long-pressed message is kept as the activity's tag for onContextItemSelected; for
		// any other kind of menuInfo the tag kept from before decides.
		if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			Object item = mListView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
			if (item instanceof XMessage) {
				setTag(item);
			}
		}
		Object tag = getTag();
		// Copy is offered only for text messages.
		if (tag instanceof XMessage && ((XMessage) tag).getType() == XMessage.TYPE_TEXT) {
			menu.add(0, MENUID_COPY, 0, R.string.im_copy);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == MENUID_COPY && getTag() instanceof XMessage) {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText(null, ((XMessage) getTag()).getContent()));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	protected void scrollToBottom() {
		// Selects the last row; with an empty list this is -1.
		mListView.setSelection(mListView.getCount() - 1);
	}

	private boolean isOfThisChat(XMessage xm) {
		// A message belongs here when both its from type and its chat id match this screen.
		return xm.getFromType() == getFromType() && mId.equals(xm.getChatId());
	}
}
