// Small working replacement of Smack 3's ChatManager: creates chats and hands each received message
// to the chat of its sender. Own code written from the app's calls.
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatManager {

	private final XMPPConnection mConnection;
	private final Map<String, Chat> mChats = new ConcurrentHashMap<String, Chat>();

	ChatManager(XMPPConnection connection) {
		mConnection = connection;
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				String from = packet.getFrom();
				// A message whose sender has no chat is dropped; Smack 3 creates a chat and tells
				// ChatManagerListeners.
				Chat chat = from == null ? null : mChats.get(StringUtils.parseBareAddress(from));
				if (chat != null) {
					chat.deliver((Message) packet);
				}
			}
		}, new PacketTypeFilter(Message.class));
	}

	public Chat createChat(String userJID, MessageListener listener) {
		Chat chat = new Chat(mConnection, userJID, listener);
		mChats.put(StringUtils.parseBareAddress(userJID), chat);
		return chat;
	}
}
