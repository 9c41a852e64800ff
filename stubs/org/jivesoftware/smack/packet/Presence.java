// Small working replacement of the modified Smack 3's Presence (attributes on <presence>): own code
// written from the app's calls.
package org.jivesoftware.smack.packet;

/**
 * Lacks Smack 3's status, priority and mode; the type is fixed.
 */
public class Presence extends Packet {

	public enum Type {
		available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error
	}

	public final Attributes attr = new Attributes();

	private final Type mType;

	public Presence(Type type) {
		mType = type;
	}

	public Type getType() {
		return mType;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<presence").append(getAddressingXML());
		if (mType != Type.available) {
			sb.append(" type=\"").append(mType.name()).append('"');
		}
		return sb.append(attr.toXML()).append('>').append(getExtensionsXML()).append("</presence>").toString();
	}
}
