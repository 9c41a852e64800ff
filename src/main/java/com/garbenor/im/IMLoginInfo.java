/*
 * An immutable value: every field is final and set only by the constructor, which checks nothing,
 * so nulls and any port pass through.
 */
package com.garbenor.im;

/**
 * What the IM system logs in with: the account, the XMPP service (domain) name and the host and
 * port it connects to.
 */
public class IMLoginInfo {

	/**
	 * IMKernel compares this with the current user to decide whether a login switches users.
	 */
	private final String mUser;
	private final String mPwd;
	private final String mServer;
	private final String mHost;
	private final int mPort;

	public IMLoginInfo(String user, String pwd, String server, String host, int port) {
		mUser = user;
		mPwd = pwd;
		mServer = server;
		mHost = host;
		mPort = port;
	}

	public String getUser() {
		return mUser;
	}

	public String getPwd() {
		return mPwd;
	}

	public String getServer() {
		return mServer;
	}

	public String getHost() {
		return mHost;
	}

	public int getPort() {
		return mPort;
	}
}
