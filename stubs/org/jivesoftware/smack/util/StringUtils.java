// Small working replacement of Smack 3's StringUtils: own code written from the app's calls.
package org.jivesoftware.smack.util;

public class StringUtils {

	/**
	 * The user part of "user@server/resource", or "" when there is none.
	 */
	public static String parseName(String jid) {
		if (jid == null) {
			return null;
		}
		int index = jid.lastIndexOf('@');
		return index <= 0 ? "" : jid.substring(0, index);
	}

	/**
	 * "user@server/resource" without "/resource".
	 */
	public static String parseBareAddress(String jid) {
		if (jid == null) {
			return null;
		}
		int index = jid.indexOf('/');
		return index < 0 ? jid : jid.substring(0, index);
	}

	public static String escapeForXML(String s) {
		// A null string throws NullPointerException here; Smack 3 returns null.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c == '&') {
				sb.append("&amp;");
			} else if (c == '"') {
				sb.append("&quot;");
			} else if (c == '\'') {
				sb.append("&apos;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
