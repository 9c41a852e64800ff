// Small replacement of smackx's MultipleAddresses (XEP-0033): the app only names its nested
// Address as a field type, so only the types are here. Own code written from the app's calls.
package org.jivesoftware.smackx.packet;

public class MultipleAddresses {

	/**
	 * Empty in this stub, unlike smackx, whose Address carries a JID, node, description, URI and
	 * type.
	 */
	public static class Address {
	}
}
