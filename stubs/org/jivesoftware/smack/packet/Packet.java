// Small working replacement of Smack 3's Packet (a stanza): own code written from the app's calls.
package org.jivesoftware.smack.packet;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Has no error, properties or language, unlike Smack 3's Packet, so none of these are parsed or
 * written.
 */
public abstract class Packet {

	private static final String ID_PREFIX = Long.toString(new Random().nextInt(0x7fffffff), 36) + "-";
	private static long sNextId;

	private String mPacketID;
	private String mTo;
	private String mFrom;
	private final List<PacketExtension> mExtensions = new CopyOnWriteArrayList<PacketExtension>();

	private static synchronized String nextID() {
		return ID_PREFIX + (sNextId++);
	}

	/**
	 * A packet that was given no id gets a new one.
	 */
	public synchronized String getPacketID() {
		if (mPacketID == null) {
			mPacketID = nextID();
		}
		return mPacketID;
	}

	public synchronized void setPacketID(String packetID) {
		mPacketID = packetID;
	}

	public String getTo() {
		return mTo;
	}

	public void setTo(String to) {
		mTo = to;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public void addExtension(PacketExtension extension) {
		mExtensions.add(extension);
	}

	/**
	 * The first extension with this element name and namespace, or null.
	 */
	public PacketExtension getExtension(String elementName, String namespace) {
		for (PacketExtension pe : mExtensions) {
			if (pe.getElementName().equals(elementName) && pe.getNamespace().equals(namespace)) {
				return pe;
			}
		}
		return null;
	}

	public abstract String toXML();

	/**
	 * The id, to and from attributes.
	 */
	protected String getAddressingXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(" id=\"").append(StringUtils.escapeForXML(getPacketID())).append('"');
		if (mTo != null) {
			sb.append(" to=\"").append(StringUtils.escapeForXML(mTo)).append('"');
		}
		if (mFrom != null) {
			sb.append(" from=\"").append(StringUtils.escapeForXML(mFrom)).append('"');
		}
		return sb.toString();
	}

	protected String getExtensionsXML() {
		StringBuilder sb = new StringBuilder();
		for (PacketExtension pe : mExtensions) {
			sb.append(pe.toXML());
		}
		return sb.toString();
	}
}
