// Small working replacement of Smack 3's XMPPConnection: a TCP connection to the IM relay that
// opens an XML stream, logs in with jabber:iq:auth, writes stanzas as XML and reads the relay's
// stanzas back into packets on its own thread. Own code written from the app's calls.
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class XMPPConnection {

	private static final int TIMEOUT = 10000;

	private final ConnectionConfiguration mConfig;
	private final List<Object[]> mListeners = new CopyOnWriteArrayList<Object[]>();
	private final List<Object[]> mInterceptors = new CopyOnWriteArrayList<Object[]>();
	/** Types of the iq replies received, by id; also the lock for the stream and the replies. */
	private final Map<String, String> mIqReplies = new HashMap<String, String>();

	private Socket mSocket;
	private Writer mWriter;
	private volatile boolean mConnected;
	private boolean mStreamOpened;
	private ChatManager mChatManager;

	public XMPPConnection(ConnectionConfiguration config) {
		mConfig = config;
	}

	/**
	 * Connects and opens the stream.
	 */
	public void connect() throws XMPPException {
		try {
			mSocket = new Socket();
			// A plain socket only: unlike Smack 3, no TLS or stream-feature negotiation follows.
			mSocket.connect(new InetSocketAddress(mConfig.getHost(), mConfig.getPort()), TIMEOUT);
			mWriter = new OutputStreamWriter(mSocket.getOutputStream(), "UTF-8");
			final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
			mConnected = true;
			Thread reader = new Thread("XMPP reader") {
				@Override
				public void run() {
					read(parser);
				}
			};
			reader.setDaemon(true);
			reader.start();
			write("<?xml version='1.0'?><stream:stream to=\"" + StringUtils.escapeForXML(mConfig.getServiceName())
					+ "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">");
			synchronized (mIqReplies) {
				long end = System.currentTimeMillis() + TIMEOUT;
				// Waits only for the relay's stream start tag, where Smack 3 also waits for the
				// stream features.
				while (!mStreamOpened && mConnected && System.currentTimeMillis() < end) {
					mIqReplies.wait(TIMEOUT);
				}
				if (!mStreamOpened) {
					throw new IOException("no stream from " + mConfig.getHost() + ":" + mConfig.getPort());
				}
			}
		} catch (Exception e) {
			shutdown();
			throw new XMPPException("connection failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Logs in as username@serviceName/resource.
	 */
	public void login(String username, String password, String resource) throws XMPPException {
		if (!mConnected) {
			throw new XMPPException("Not connected to server.");
		}
		String id = "auth-" + System.nanoTime();
		String type;
		try {
			// Only non-SASL jabber:iq:auth, and no available presence is sent afterwards; Smack 3
			// prefers SASL and sends one by default.
			write("<iq type=\"set\" id=\"" + id + "\"><query xmlns=\"jabber:iq:auth\"><username>"
					+ StringUtils.escapeForXML(username) + "</username><password>" + StringUtils.escapeForXML(password)
					+ "</password><resource>" + StringUtils.escapeForXML(resource) + "</resource></query></iq>");
			synchronized (mIqReplies) {
				long end = System.currentTimeMillis() + TIMEOUT;
				while (!mIqReplies.containsKey(id) && mConnected && System.currentTimeMillis() < end) {
					mIqReplies.wait(TIMEOUT);
				}
				type = mIqReplies.remove(id);
			}
		} catch (Exception e) {
			throw new XMPPException("login failed: " + e.getMessage(), e);
		}
		if (type == null) {
			throw new XMPPException("No response from the server.");
		}
		if (!"result".equals(type)) {
			throw new XMPPException("Not authorized.");
		}
	}

	/**
	 * Closes the stream and the socket.
	 */
	public void disconnect() {
		// Smack 3 sends an unavailable presence before closing the stream; this does not.
		if (mConnected) {
			try {
				write("</stream:stream>");
			} catch (IOException e) {
			}
		}
		shutdown();
	}

	/**
	 * Runs the interceptors whose filter accepts the packet, then writes it.
	 */
	public void sendPacket(Packet packet) {
		if (!mConnected) {
			throw new IllegalStateException("Not connected to server.");
		}
		for (Object[] o : mInterceptors) {
			if (o[1] == null || ((PacketFilter) o[1]).accept(packet)) {
				((PacketInterceptor) o[0]).interceptPacket(packet);
			}
		}
		try {
			// Written on the calling thread; Smack 3 queues packets for a writer thread.
			write(packet.toXML());
		} catch (IOException e) {
			shutdown();
			throw new IllegalStateException("Not connected to server.", e);
		}
	}

	/**
	 * listener gets each received packet that filter (if not null) accepts.
	 */
	public void addPacketListener(PacketListener listener, PacketFilter filter) {
		mListeners.add(new Object[] { listener, filter });
	}

	public void addPacketInterceptor(PacketInterceptor interceptor, PacketFilter filter) {
		mInterceptors.add(new Object[] { interceptor, filter });
	}

	public synchronized ChatManager getChatManager() {
		if (mChatManager == null) {
			mChatManager = new ChatManager(this);
		}
		return mChatManager;
	}

	private void write(String xml) throws IOException {
		Writer writer = mWriter;
		if (writer == null) {
			throw new IOException("Not connected to server.");
		}
		synchronized (writer) {
			writer.write(xml);
			writer.flush();
		}
	}

	private void read(XmlPullParser parser) {
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (parser.getDepth() == 1) {
						synchronized (mIqReplies) {
							mStreamOpened = true;
							mIqReplies.notifyAll();
						}
					} else if ("message".equals(name)) {
						processPacket(PacketParserUtils.parseMessage(parser));
					} else if ("presence".equals(name)) {
						processPacket(PacketParserUtils.parsePresence(parser));
					} else if ("iq".equals(name)) {
						String id = parser.getAttributeValue(null, "id");
						String type = parser.getAttributeValue(null, "type");
						int depth = parser.getDepth();
						// An iq is only recorded by id and type for login and never reaches packet
						// listeners, unlike Smack 3.
						while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
						}
						synchronized (mIqReplies) {
							mIqReplies.put(id, type);
							mIqReplies.notifyAll();
						}
					}
				} else if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			if (mConnected) {
				e.printStackTrace();
			}
		}
		shutdown();
	}

	private void processPacket(Packet packet) {
		for (Object[] o : mListeners) {
			if (o[1] == null || ((PacketFilter) o[1]).accept(packet)) {
				// Listeners run on the reader thread here, not on Smack 3's separate listener
				// thread.
				try {
					((PacketListener) o[0]).processPacket(packet);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void shutdown() {
		mConnected = false;
		mWriter = null;
		Socket socket = mSocket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		synchronized (mIqReplies) {
			mIqReplies.notifyAll();
		}
	}
}
