// Small working replacement of the modified Smack 3's Message (attributes on <message> and on
// <body>, getMessageBody): own code written from the app's calls.
package org.jivesoftware.smack.packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.util.StringUtils;

public class Message extends Packet {

	public final Attributes attributes = new Attributes();

	private final List<Body> mBodies = new CopyOnWriteArrayList<Body>();

	/**
	 * A null language is the message's default one.
	 */
	public Body addBody(String language, String body) {
		Body b = new Body(language, body);
		mBodies.add(b);
		return b;
	}

	/**
	 * The body of this language (null: the default language), or null.
	 */
	public Body getMessageBody(String language) {
		for (Body b : mBodies) {
			if (language == null ? b.mLanguage == null : language.equals(b.mLanguage)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * The text of the default language's body, or null.
	 */
	public String getBody() {
		Body b = getMessageBody(null);
		return b == null ? null : b.getMessage();
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// There is no type, subject or thread. Smack 3 writes a type attribute for messages that
		// are not normal. Here a parsed type attribute stays in attributes and is written back
		// from there.
		sb.append("<message").append(getAddressingXML()).append(attributes.toXML()).append('>');
		for (Body b : mBodies) {
			sb.append(b.toXML());
		}
		sb.append(getExtensionsXML()).append("</message>");
		return sb.toString();
	}

	public static class Body {

		public final Attributes attributes = new Attributes();

		private final String mLanguage;
		private final String mMessage;

		private Body(String language, String message) {
			mLanguage = language;
			mMessage = message;
		}

		public String getMessage() {
			return mMessage;
		}

		private String toXML() {
			StringBuilder sb = new StringBuilder("<body");
			if (mLanguage != null) {
				sb.append(" xml:lang=\"").append(StringUtils.escapeForXML(mLanguage)).append('"');
			}
			sb.append(attributes.toXML()).append('>');
			if (mMessage != null) {
				sb.append(StringUtils.escapeForXML(mMessage));
			}
			return sb.append("</body>").toString();
		}
	}
}
