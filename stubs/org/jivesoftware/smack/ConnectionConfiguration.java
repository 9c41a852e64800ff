// Small working replacement of Smack 3's ConnectionConfiguration: own code written from the app's
// calls.
package org.jivesoftware.smack;

/**
 * Holds no TLS, SASL or reconnection settings.
 */
public class ConnectionConfiguration {

	private final String mHost;
	private final int mPort;
	private final String mServiceName;

	public ConnectionConfiguration(String host, int port, String serviceName) {
		mHost = host;
		mPort = port;
		mServiceName = serviceName;
	}

	public String getHost() {
		return mHost;
	}

	public int getPort() {
		return mPort;
	}

	public String getServiceName() {
		return mServiceName;
	}
}
