// Small working replacement of the modified Smack 3's PacketParserUtils: reads <message> and
// <presence> stanzas, their attributes included, from an XmlPullParser with or without namespace
// processing. Own code written from the app's calls.
package org.jivesoftware.smack.util;

import org.jivesoftware.smack.packet.Attributes;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class PacketParserUtils {

	private static final String DEFAULT_NAMESPACE = "jabber:client";

	/**
	 * Called with the parser on <message>; returns with it on </message>. Children with a
	 * registered extension provider become extensions; other unknown children are skipped.
	 */
	public static Packet parseMessage(XmlPullParser parser) throws Exception {
		Message message = new Message();
		String namespace = getNamespace(parser, DEFAULT_NAMESPACE);
		// Reads no type, subject, thread or error: a type attribute lands in message.attributes,
		// unlike Smack 3's parser.
		readAddressing(parser, message, message.attributes);
		int depth = parser.getDepth();
		int event = parser.next();
		while (event != XmlPullParser.END_TAG || parser.getDepth() != depth) {
			if (event == XmlPullParser.START_TAG) {
				if ("body".equals(parser.getName())) {
					String language = null;
					List<String> names = new ArrayList<String>();
					List<String> values = new ArrayList<String>();
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						String name = getAttributeName(parser, i);
						if ("xml:lang".equals(name)) {
							language = parser.getAttributeValue(i);
						} else if (!isNamespaceDeclaration(name)) {
							names.add(name);
							values.add(parser.getAttributeValue(i));
						}
					}
					Message.Body body = message.addBody(language, parser.nextText());
					for (int i = 0; i < names.size(); ++i) {
						body.attributes.addAttribute(names.get(i), values.get(i));
					}
				} else {
					Object provider = ProviderManager.getInstance().getExtensionProvider(parser.getName(),
							getNamespace(parser, namespace));
					// A provider registered as a Class is skipped; Smack 3 builds such an
					// extension as a bean.
					if (provider instanceof PacketExtensionProvider) {
						message.addExtension(((PacketExtensionProvider) provider).parseExtension(parser));
					} else {
						skip(parser);
					}
				}
			}
			event = parser.next();
		}
		return message;
	}

	/**
	 * Called with the parser on <presence>; returns with it on </presence>.
	 */
	public static Presence parsePresence(XmlPullParser parser) throws Exception {
		String type = parser.getAttributeValue(null, "type");
		// An unknown type throws IllegalArgumentException, ending XMPPConnection's reader; Smack 3
		// logs it and keeps parsing.
		Presence presence = new Presence(type == null ? Presence.Type.available : Presence.Type.valueOf(type));
		readAddressing(parser, presence, presence.attr);
		// Status, show, priority and extensions are skipped, unlike Smack 3.
		skip(parser);
		return presence;
	}

	private static void readAddressing(XmlPullParser parser, Packet packet, Attributes attributes) {
		for (int i = 0; i < parser.getAttributeCount(); ++i) {
			String name = getAttributeName(parser, i);
			String value = parser.getAttributeValue(i);
			if ("xml:lang".equals(name) || isNamespaceDeclaration(name) || (packet instanceof Presence && "type".equals(name))) {
				continue;
			}
			if ("id".equals(name)) {
				packet.setPacketID(value);
			} else if ("to".equals(name)) {
				packet.setTo(value);
			} else if ("from".equals(name)) {
				packet.setFrom(value);
			} else {
				attributes.addAttribute(name, value);
			}
		}
	}

	/**
	 * The element's namespace; without namespace processing, its xmlns attribute; else the
	 * enclosing element's.
	 */
	private static String getNamespace(XmlPullParser parser, String enclosing) {
		String namespace = parser.getNamespace();
		if (namespace == null || namespace.length() == 0) {
			namespace = parser.getAttributeValue(null, "xmlns");
		}
		return namespace == null || namespace.length() == 0 ? enclosing : namespace;
	}

	private static String getAttributeName(XmlPullParser parser, int index) {
		String prefix = parser.getAttributePrefix(index);
		String name = parser.getAttributeName(index);
		return prefix == null || prefix.length() == 0 ? name : prefix + ":" + name;
	}

	private static boolean isNamespaceDeclaration(String name) {
		return "xmlns".equals(name) || name.startsWith("xmlns:");
	}

	private static void skip(XmlPullParser parser) throws Exception {
		int depth = parser.getDepth();
		int event = parser.getEventType();
		while (event != XmlPullParser.END_TAG || parser.getDepth() != depth) {
			event = parser.next();
		}
	}
}
