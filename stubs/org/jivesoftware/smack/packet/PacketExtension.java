// Small working replacement of Smack 3's PacketExtension: own code written from the app's calls.
package org.jivesoftware.smack.packet;

public interface PacketExtension {

	String getElementName();

	String getNamespace();

	String toXML();
}
