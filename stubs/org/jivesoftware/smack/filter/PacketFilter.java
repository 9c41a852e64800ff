// Small working replacement of Smack 3's PacketFilter: own code written from the app's calls.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

public interface PacketFilter {

	boolean accept(Packet packet);
}
