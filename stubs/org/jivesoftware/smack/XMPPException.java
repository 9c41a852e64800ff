// Small working replacement of Smack 3's XMPPException: own code written from the app's calls.
package org.jivesoftware.smack;

/**
 * Carries no XMPPError or StreamError.
 */
public class XMPPException extends Exception {

	private static final long serialVersionUID = 1L;

	public XMPPException(String message) {
		super(message);
	}

	public XMPPException(String message, Throwable cause) {
		super(message, cause);
	}
}
