// Small working replacement of Smack 3's MessageListener: own code written from the app's calls.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Message;

public interface MessageListener {

	void processMessage(Chat chat, Message message);
}
