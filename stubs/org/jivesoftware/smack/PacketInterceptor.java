// Small working replacement of Smack 3's PacketInterceptor: own code written from the app's calls.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

public interface PacketInterceptor {

	/**
	 * Called with an outgoing packet before it is written; may change it.
	 */
	void interceptPacket(Packet packet);
}
