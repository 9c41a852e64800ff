// Small working replacement of Smack 3's Chat (messages with one participant): own code written
// from the app's calls.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

public class Chat {

	private final XMPPConnection mConnection;
	private final String mParticipant;
	private final MessageListener mListener;

	Chat(XMPPConnection connection, String participant, MessageListener listener) {
		mConnection = connection;
		mParticipant = participant;
		mListener = listener;
	}

	/**
	 * The JID the chat was created with.
	 */
	public String getParticipant() {
		return mParticipant;
	}

	public void sendMessage(Message message) throws XMPPException {
		// Sets only the recipient; Smack 3 also sets type chat and the thread id.
		message.setTo(mParticipant);
		try {
			mConnection.sendPacket(message);
		} catch (IllegalStateException e) {
			throw new XMPPException(e.getMessage(), e);
		}
	}

	void deliver(Message message) {
		if (mListener != null) {
			mListener.processMessage(this, message);
		}
	}
}
