// Small working replacement of Smack 3's PacketTypeFilter: own code written from the app's calls.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public class PacketTypeFilter implements PacketFilter {

	private final Class<?> mPacketType;

	public PacketTypeFilter(Class<?> packetType) {
		// Unlike Smack 3, takes non-Packet classes without throwing.
		mPacketType = packetType;
	}

	@Override
	public boolean accept(Packet packet) {
		return mPacketType.isInstance(packet);
	}
}
