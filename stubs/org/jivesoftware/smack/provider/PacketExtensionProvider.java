// Small working replacement of Smack 3's PacketExtensionProvider: own code written from the app's
// calls.
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;

public interface PacketExtensionProvider {

	/**
	 * Called with the parser on the extension's start tag; returns with it on its end tag.
	 */
	PacketExtension parseExtension(XmlPullParser parser) throws Exception;
}
