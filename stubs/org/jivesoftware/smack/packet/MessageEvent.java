// Small working replacement of the modified Smack 3's MessageEvent: the <event kind=..> element of
// namespace jabber:client that carries a notice inside a message, its attributes in mAttris and
// its text in getContent(). Own code written from the app's calls.
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public class MessageEvent implements PacketExtension {

	public final Attributes mAttris = new Attributes();

	private String mContent;

	@Override
	public String getElementName() {
		return "event";
	}

	@Override
	public String getNamespace() {
		return "jabber:client";
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<event").append(mAttris.toXML());
		if (mContent == null) {
			return sb.append("/>").toString();
		}
		return sb.append('>').append(StringUtils.escapeForXML(mContent)).append("</event>").toString();
	}
}
