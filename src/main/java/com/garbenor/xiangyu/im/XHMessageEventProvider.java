/*
 * Copies each attribute of the start tag into the event, then advances the parser, concatenating
 * text events, until the end tag at the start tag's depth. The parser is left on that end tag, as
 * Smack's provider contract expects.
 */
package com.garbenor.xiangyu.im;

import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the app's {@code <event kind=... >text</event>} element of a message into a
 * MessageEvent: every attribute, and the text as its content.
 */
public class XHMessageEventProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		MessageEvent me = new MessageEvent();
		for(int i = 0; i < parser.getAttributeCount(); i++){
			me.mAttris.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		StringBuilder content = new StringBuilder();
		int depth = parser.getDepth();
		int type = parser.next();
		// Comparing depth rather than tag name lets nested children end without stopping the loop;
		// text inside them is appended too.
		while(!(type == XmlPullParser.END_TAG && parser.getDepth() == depth)){
			if(type == XmlPullParser.TEXT){
				content.append(parser.getText());
			}
			type = parser.next();
		}
		me.setContent(content.toString());
		return me;
	}
}
