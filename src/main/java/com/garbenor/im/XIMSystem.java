/*
 * Keeps one XMPP connection for the local user and turns IM events into network traffic and
 * network traffic into stored messages. A pushed IM_Login runs LoginRunner, which replaces any old
 * connection, logs in, installs the message packet listener and sends presence. IM_SendMessage
 * runs SendMessageRunner, which uploads media first and then sends through a Chat cached per JID.
 * Incoming Message packets go through onProcessMessage and fillReceivedMessage into an XMessage
 * that DB_SaveMessage stores. The protected hooks let a subclass change JID rules, presence,
 * events and body attributes, and the body format written in onSendInit must match what
 * parseMessageType and onSetXMessageUrl read back.
 */
package com.garbenor.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.messageprocessor.MessageUploadProcessor;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.IMGlobalSetting;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * The service that holds the XMPP connection of the local user (IMKernel.getLoginInfo). It logs
 * in on IM_Login (pushed when started with the extra "login", true by default; a refused login
 * opens ActivityType.LOGIN), sends messages on IM_SendMessage after their media is uploaded, and
 * stores and hands on received ones. A user is "id@server"; a group is "id@GROUP_FLAG.server",
 * whose messages come from "id@GROUP_FLAG.server/sender". Bodies carry their kind in the attribute
 * "type": none for text, "voicelink", "pflink", "videolink", "location"; an "event" extension
 * carries a notice instead of a message.
 */
public class XIMSystem extends Service implements EventManager.OnEventListener {

	/**
	 * Resource part of the JID used at login, so the local user logs in as "user@server/android".
	 */
	private static final String RESOURCE = "android";

	/**
	 * Label that marks a group JID; addSuffixGroupJid builds with it and isGroupJid tests for it,
	 * so both follow any change a subclass makes here.
	 */
	protected String GROUP_FLAG = "group";

	protected AndroidEventManager mEventManager;
	protected XMPPConnection mConnection;
	/**
	 * Set only once login and the presence have gone through, and cleared first in disconnect;
	 * onStartCommand reads it to avoid a second login.
	 */
	protected boolean mIsConnectionAvailable;

	/**
	 * Chats keyed by full JID and shared by the packet listener thread and the send runner, hence
	 * every access locks the map; disconnect empties it because the chats belong to the closed
	 * connection.
	 */
	private final Map<String, Chat> mMapJidToChat = new HashMap<String, Chat>();

	/**
	 * Does nothing: incoming messages are read by mMessagePacketListener, which sees every Message
	 * packet, not only ones of known chats.
	 */
	private final MessageListener mChatListener = new MessageListener() {
		@Override
		public void processMessage(Chat chat, Message message) {
		}
	};

	private final PacketListener mMessagePacketListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			// Any exception while parsing drops just this packet after printing it, instead of
			// being thrown back into the connection's packet delivery.
			try {
				onProcessMessage((Message) packet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// No binding: the service is driven by start intents and by events.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mEventManager = AndroidEventManager.getInstance();
		// Registers itself so other code can reach the service through IMKernel; onDestroy undoes
		// this only while it is still the registered one.
		IMKernel.getInstance().setIMSystem(this);
		managerRegisterRunner(EventCode.IM_Login, new LoginRunner());
		managerRegisterRunner(EventCode.IM_SendMessage, new SendMessageRunner());
		mEventManager.addEventListener(EventCode.IM_Login, this, false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from the system restarting this sticky service, and is treated as a
		// request to log in again.
		if (intent == null || intent.getBooleanExtra("login", true)) {
			// All three guards must hold: login info is known, no connection is up, and no login
			// is already running, so repeated starts never queue a second login.
			if (IMKernel.getInstance().getLoginInfo() != null && !mIsConnectionAvailable
					&& !mEventManager.isEventRunning(EventCode.IM_Login)) {
				mEventManager.pushEvent(EventCode.IM_Login);
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mEventManager.removeEventListener(EventCode.IM_Login, this);
		disconnect();
		// Only clears the kernel's reference if a newer service instance has not already replaced
		// it.
		if (IMKernel.getInstance().getIMSystem() == this) {
			IMKernel.getInstance().setIMSystem(null);
		}
	}

	/**
	 * Closes the connection (on a thread of its own); called at logout.
	 */
	public void disconnect() {
		// State is cleared before the slow network close, so callers see no connection at once;
		// the close itself runs on a thread of its own so the caller, such as the main thread, is
		// not blocked.
		mIsConnectionAvailable = false;
		final XMPPConnection connection = mConnection;
		mConnection = null;
		synchronized (mMapJidToChat) {
			mMapJidToChat.clear();
		}
		if (connection != null) {
			new Thread() {
				@Override
				public void run() {
					connection.disconnect();
				}
			}.start();
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
	}

	protected void managerRegisterRunner(int code, EventManager.OnEventRunner runner) {
		mEventManager.registerEventRunner(code, runner);
	}

	protected void onInitProviderManager(ProviderManager pm) {
	}

	/**
	 * Lets a subclass add to the presence sent at login.
	 */
	protected void onInterceptLoginPresence(Presence presence) {
	}

	/**
	 * Runs on the login thread once the user is logged in: the local user's card is asked for, as
	 * its name is the nick that each message carries (getLoginNick).
	 */
	protected void onLoginGet() throws Exception {
		VCardProvider provider = VCardProvider.getInstance();
		if (provider != null) {
			provider.loadVCard(IMKernel.getLocalUser(), false);
		}
	}

	protected String getLoginNick() {
		VCardProvider provider = VCardProvider.getInstance();
		String nick = provider == null ? null : provider.getCacheName(IMKernel.getLocalUser());
		// Falls back to the local user id when no VCardProvider exists or its cached name is
		// empty.
		return TextUtils.isEmpty(nick) ? IMKernel.getLocalUser() : nick;
	}

	protected boolean isLocalId(String id) {
		return IMKernel.isLocalUser(id);
	}

	protected boolean isSelfInGroup(String groupId) {
		// Every group message is accepted unless a subclass narrows this.
		return true;
	}

	protected String addSuffixUserJid(String id) {
		// Needs login info to be set; "u1" becomes "u1@" followed by the login server.
		return id + "@" + IMKernel.getInstance().getLoginInfo().getServer();
	}

	protected String addSuffixGroupJid(String id) {
		return id + "@" + GROUP_FLAG + "." + IMKernel.getInstance().getLoginInfo().getServer();
	}

	/**
	 * The id part of a JID: "id@server/resource" gives "id".
	 */
	protected String removeSuffix(String jid) {
		if (jid == null) {
			return null;
		}
		// Without '@' the resource separator is used instead: "u1/android" gives "u1", and a
		// string with neither comes back unchanged.
		int index = jid.indexOf('@');
		if (index < 0) {
			index = jid.indexOf('/');
		}
		return index < 0 ? jid : jid.substring(0, index);
	}

	protected boolean isGroupJid(String jid) {
		int index = jid.indexOf('@');
		return index >= 0 && jid.startsWith(GROUP_FLAG + ".", index + 1);
	}

	/**
	 * The sender of a group message: the resource of its JID.
	 */
	protected String getGroupSenderId(String jid) {
		int index = jid == null ? -1 : jid.indexOf('/');
		return index < 0 ? null : jid.substring(index + 1);
	}

	protected Chat getOrCreateChat(String id, int fromType) {
		// Keyed by full JID, so a user and a group with the same id get separate chats.
		String jid = fromType == XMessage.FROMTYPE_GROUP ? addSuffixGroupJid(id) : addSuffixUserJid(id);
		synchronized (mMapJidToChat) {
			Chat chat = mMapJidToChat.get(jid);
			if (chat == null) {
				chat = mConnection.getChatManager().createChat(jid, mChatListener);
				mMapJidToChat.put(jid, chat);
			}
			return chat;
		}
	}

	protected XMessage onCreateXMessage(String id, int type) {
		// IMGlobalSetting.msgFactory lets the application return its own XMessage subclass;
		// without it an IMMessage is made.
		return IMGlobalSetting.msgFactory == null ? new IMMessage(id, type)
				: IMGlobalSetting.msgFactory.createXMessage(id, type);
	}

	/**
	 * A message of the server's chat history, which is not stored.
	 */
	protected XMessage onCreateServerMessage(String id, int type) {
		// onUpdateDB is emptied so the status setters called in createServerMessage do not write
		// history rows into the chat table.
		return new IMMessage(id, type) {
			@Override
			protected void onUpdateDB() {
			}
		};
	}

	protected String onCreateReceiveXMessageId(Message message) {
		String id = message.getPacketID();
		// Keeping the packet id means a message delivered twice updates one row, as
		// SaveMessageRunner matches rows by messageid; a missing id gets a fresh random one.
		return TextUtils.isEmpty(id) ? XMessage.buildMessageId() : id;
	}

	protected long parseMessageSendTime(Message message) {
		// The receive time is used; a subclass may read a time from the stanza instead.
		return System.currentTimeMillis();
	}

	protected int parseMessageType(Message.Body body) {
		// A missing or unknown "type" attribute makes the message text.
		String type = body.attributes.getAttributeValue("type");
		if ("voicelink".equals(type)) {
			return XMessage.TYPE_VOICE;
		} else if ("pflink".equals(type)) {
			return XMessage.TYPE_PHOTO;
		} else if ("videolink".equals(type)) {
			return XMessage.TYPE_VIDEO;
		} else if ("location".equals(type)) {
			return XMessage.TYPE_LOCATION;
		}
		return XMessage.TYPE_TEXT;
	}

	/**
	 * Adds xm's body to the outgoing message.
	 */
	protected void onSendInit(Message message, XMessage xm) {
		int type = xm.getType();
		if (type == XMessage.TYPE_VOICE) {
			// For media the body text is a download URL and the attributes carry the rest; the
			// receiving side reads the same names in fillReceivedMessage and onSetXMessageUrl.
			Message.Body body = message.addBody(null, xm.getVoiceDownloadUrl());
			body.attributes.addAttribute("type", "voicelink");
			body.attributes.addAttribute("length", String.valueOf(xm.getVoiceSeconds()));
		} else if (type == XMessage.TYPE_PHOTO) {
			// A photo's body text is the thumbnail URL and "originurl" the full picture; a video
			// is laid out the same way.
			Message.Body body = message.addBody(null, xm.getThumbPhotoDownloadUrl());
			body.attributes.addAttribute("type", "pflink");
			body.attributes.addAttribute("originurl", xm.getPhotoDownloadUrl());
			body.attributes.addAttribute("displayname", xm.getDisplayName());
			body.attributes.addAttribute("size", String.valueOf(xm.getSize()));
		} else if (type == XMessage.TYPE_VIDEO) {
			Message.Body body = message.addBody(null, xm.getVideoThumbDownloadUrl());
			body.attributes.addAttribute("type", "videolink");
			body.attributes.addAttribute("originurl", xm.getVideoDownloadUrl());
			body.attributes.addAttribute("displayname", xm.getDisplayName());
			body.attributes.addAttribute("length", String.valueOf(xm.getVideoSeconds()));
		} else if (type == XMessage.TYPE_LOCATION) {
			Message.Body body = message.addBody(null, xm.getContent());
			body.attributes.addAttribute("type", "location");
			// Needs a location set through setLocation, so that index 0 is latitude and index 1
			// longitude.
			String[] location = xm.getLocation();
			body.attributes.addAttribute("lat", location[0]);
			body.attributes.addAttribute("lng", location[1]);
		} else {
			// Text and any type not listed above send only the content as plain body text.
			message.addBody(null, xm.getContent());
		}
	}

	/**
	 * Reads what xm's type carries in the body's attributes.
	 */
	protected void onSetXMessageUrl(XMessage xm, Message message, Message.Body body) {
		int type = xm.getType();
		if (type == XMessage.TYPE_VOICE) {
			// A voice message's body text is its download URL, and "length" its seconds, 0 when
			// missing or not a number.
			xm.setVoiceDownloadUrl(body.getMessage());
			xm.setVoiceSeconds(parseInt(body.attributes.getAttributeValue("length")));
		} else if (type == XMessage.TYPE_PHOTO) {
			xm.setPhotoDownloadUrl(body.attributes.getAttributeValue("originurl"));
		} else if (type == XMessage.TYPE_VIDEO) {
			xm.setVideoDownloadUrl(body.attributes.getAttributeValue("originurl"));
			xm.setVideoSeconds(parseInt(body.attributes.getAttributeValue("length")));
		} else if (type == XMessage.TYPE_LOCATION) {
			// A missing or malformed "lat" or "lng" throws here, and the message is dropped by the
			// catch of the caller's path.
			xm.setLocation(Double.parseDouble(body.attributes.getAttributeValue("lat")),
					Double.parseDouble(body.attributes.getAttributeValue("lng")));
		}
	}

	/**
	 * Handles an event of a single chat that a subclass does not know.
	 */
	protected void onProcessSingleChatEvent(Chat chat, Message message, MessageEvent event) {
	}

	/**
	 * Turns a group event into a notice message; null drops it.
	 */
	protected XMessage onProcessUnHandleKindGroupMessage(String kind, Chat chat, Message message, MessageEvent event) {
		return null;
	}

	/**
	 * Stores a received message and updates its recent chat.
	 */
	protected void onReceiveMessage(XMessage xm) {
		// Saved before HandleRecentChat runs, so the recent chat handler sees the message already
		// stored.
		mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
	}

	/**
	 * Parses one message of the server's chat history (xml, a "message" stanza) of chatId; null
	 * when it is unusable.
	 */
	protected XMessage createServerMessage(XmlPullParser parser, String xml, String chatId, int fromType) {
		try {
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			// Skips to the first "message" start tag; reaching the end of the document first means
			// there is no message and gives null.
			while (eventType != XmlPullParser.START_TAG || !"message".equals(parser.getName())) {
				if (eventType == XmlPullParser.END_DOCUMENT) {
					return null;
				}
				eventType = parser.next();
			}
			// The parser is left on the message start tag, which is where
			// PacketParserUtils.parseMessage expects to begin.
			Message message = (Message) PacketParserUtils.parseMessage(parser);
			Message.Body body = message.getMessageBody(null);
			if (body == null) {
				return null;
			}
			// In group history the sender is the JID's resource; in a single chat it is the id
			// part of "from", which may be the local user.
			String senderId = fromType == XMessage.FROMTYPE_GROUP ? getGroupSenderId(message.getFrom())
					: removeSuffix(message.getFrom());
			XMessage xm = onCreateServerMessage(onCreateReceiveXMessageId(message), parseMessageType(body));
			fillReceivedMessage(xm, message, body, chatId, fromType, senderId);
			// Overrides the false set by fillReceivedMessage, as history also holds the local
			// user's own messages.
			xm.setFromSelf(isLocalId(senderId));
			// the server carried it: it was sent
			xm.setSendSuccess(true);
			xm.setSended();
			return xm;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void onProcessMessage(Message message) {
		String from = message.getFrom();
		if (from == null) {
			return;
		}
		boolean bGroup = isGroupJid(from);
		int fromType = bGroup ? XMessage.FROMTYPE_GROUP : XMessage.FROMTYPE_SINGLE;
		String chatId = removeSuffix(from);
		String senderId = bGroup ? getGroupSenderId(from) : chatId;
		if (bGroup && !isSelfInGroup(chatId)) {
			return;
		}
		// The chat is made before the event check, so the event handlers below receive it.
		Chat chat = getOrCreateChat(chatId, fromType);
		// An "event" extension makes the stanza a notice: it never becomes an ordinary message
		// even when it has a body.
		MessageEvent event = (MessageEvent) message.getExtension("event", "jabber:client");
		if (event != null) {
			if (bGroup) {
				// Only a notice the hook turns into a message is stored, with its sender, group
				// and time set here, and it is never marked as the local user's own.
				XMessage xm = onProcessUnHandleKindGroupMessage(event.mAttris.getAttributeValue("kind"), chat, message, event);
				if (xm != null) {
					xm.setFromType(fromType);
					xm.setGroupId(chatId);
					xm.setUserId(senderId);
					xm.setFromSelf(false);
					xm.setSendTime(parseMessageSendTime(message));
					onReceiveMessage(xm);
				}
			} else {
				onProcessSingleChatEvent(chat, message, event);
			}
			return;
		}
		Message.Body body = message.getMessageBody(null);
		// Stanzas without a body, and group messages whose sender is the local user, are not
		// stored.
		if (body == null || (bGroup && isLocalId(senderId))) {
			return;
		}
		XMessage xm = onCreateXMessage(onCreateReceiveXMessageId(message), parseMessageType(body));
		fillReceivedMessage(xm, message, body, chatId, fromType, senderId);
		onReceiveMessage(xm);
	}

	private void fillReceivedMessage(XMessage xm, Message message, Message.Body body, String chatId, int fromType,
			String senderId) {
		// In a single chat the user id is the chat id, the other side; in a group it is the
		// sender.
		xm.setFromType(fromType);
		if (fromType == XMessage.FROMTYPE_GROUP) {
			xm.setGroupId(chatId);
			xm.setUserId(senderId);
		} else {
			xm.setUserId(chatId);
		}
		// The sender's display name travels in the "nick" attribute that SendMessageRunner sets.
		xm.setUserName(message.attributes.getAttributeValue("nick"));
		xm.setFromSelf(false);
		xm.setSendTime(parseMessageSendTime(message));
		String text = body.getMessage();
		// The body text is kept as content for every type, so a photo or video's content equals
		// its thumbnail URL.
		xm.setContent(text);
		if (xm.getType() == XMessage.TYPE_PHOTO) {
			xm.setThumbPhotoDownloadUrl(text);
			xm.setDisplayName(body.attributes.getAttributeValue("displayname"));
			xm.setSize(parseInt(body.attributes.getAttributeValue("size")));
		} else if (xm.getType() == XMessage.TYPE_VIDEO) {
			xm.setVideoThumbDownloadUrl(text);
			xm.setDisplayName(body.attributes.getAttributeValue("displayname"));
		}
		// Runs after the common fields are set; a subclass override can rely on them.
		onSetXMessageUrl(xm, message, body);
	}

	/**
	 * Uploads the media of xm through its type's processor; true when there is nothing (more) to
	 * upload.
	 */
	private boolean uploadMedia(XMessage xm) {
		MessageUploadProcessor processor = MessageUploadProcessor.getProcessor(xm);
		// Short-circuits in order: a type with no processor has nothing to upload, an already
		// uploaded message (a resend) is not uploaded again, else the processor's result decides.
		return processor == null || xm.isUploadSuccess() || processor.upload(xm);
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A runner of the service; the event succeeds as onExecute returns.
	 */
	protected abstract class IMEventRunner implements EventManager.OnEventRunner {

		@Override
		public void onEventRun(Event event) throws Exception {
			// Exceptions from onExecute are not caught here and leave the event to the event
			// manager.
			event.setSuccess(onExecute(event));
		}

		protected abstract boolean onExecute(Event event) throws Exception;
	}

	private class LoginRunner extends IMEventRunner {

		@Override
		protected boolean onExecute(Event event) throws Exception {
			IMLoginInfo info = IMKernel.getInstance().getLoginInfo();
			if (info == null) {
				return false;
			}
			// Any earlier connection is dropped first, so a second login replaces it rather than
			// adding to it.
			disconnect();
			onInitProviderManager(ProviderManager.getInstance());
			XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(info.getHost(), info.getPort(),
					info.getServer()));
			// A failed connect throws before the login attempt and does not open the login screen.
			connection.connect();
			try {
				connection.login(info.getUser(), info.getPwd(), RESOURCE);
			} catch (XMPPException e) {
				// A refused login closes the new connection and opens the login screen, then
				// rethrows so the event fails.
				connection.disconnect();
				ActivityType.launch(XIMSystem.this, ActivityType.LOGIN);
				throw e;
			}
			// The listener is added before the connection is published and presence sent, so no
			// message arriving after login is missed.
			connection.addPacketListener(mMessagePacketListener, new PacketTypeFilter(Message.class));
			mConnection = connection;
			Presence presence = new Presence(Presence.Type.available);
			onInterceptLoginPresence(presence);
			connection.sendPacket(presence);
			// Set only after presence went out, so onStartCommand still allows a login if anything
			// earlier threw.
			mIsConnectionAvailable = true;
			onLoginGet();
			return true;
		}
	}

	private class SendMessageRunner extends IMEventRunner {

		@Override
		protected boolean onExecute(Event event) throws Exception {
			XMessage xm = (XMessage) event.getParamAtIndex(0);
			// Exceptions are caught so that the status below is always written; a failed upload
			// sends nothing and ends as a finished send with failure.
			boolean success = false;
			try {
				if (uploadMedia(xm)) {
					Chat chat = getOrCreateChat(xm.getChatId(), xm.getFromType());
					Message message = new Message();
					// The nick is read back by the receiver in fillReceivedMessage as the sender's
					// name.
					message.attributes.addAttribute("nick", getLoginNick());
					onSendInit(message, xm);
					chat.sendMessage(message);
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both setters write the row through onUpdateDB, so the stored message leaves the
			// sending state whatever the outcome.
			xm.setSendSuccess(success);
			xm.setSended();
			return success;
		}
	}
}
