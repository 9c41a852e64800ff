// Small working replacement of the attribute holder of the modified Smack 3 that the app uses
// (Message.attributes, Message.Body.attributes, Presence.attr, MessageEvent.mAttris): own code
// written from the app's calls. The values are written as XML attributes of their element.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class Attributes {

	private final Map<String, String> mValues = new LinkedHashMap<String, String>();

	public synchronized void addAttribute(String name, String value) {
		mValues.put(name, value);
	}

	/**
	 * Null when the attribute is absent.
	 */
	public synchronized String getAttributeValue(String name) {
		return mValues.get(name);
	}

	synchronized String toXML() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mValues.entrySet()) {
			if (e.getValue() != null) {
				sb.append(' ').append(e.getKey()).append("=\"").append(StringUtils.escapeForXML(e.getValue())).append('"');
			}
		}
		return sb.toString();
	}
}
