// Small working replacement of Smack 3's PacketListener: own code written from the app's calls.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

public interface PacketListener {

	/**
	 * Called on the connection's reading thread.
	 */
	void processPacket(Packet packet);
}
