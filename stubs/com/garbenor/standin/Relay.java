// Backend stand-in, IM part: stands in for the app's XMPP server (the server can't be had). It
// accepts the app's stream on port 43002 (domain chat.example), logs in the users that Backend
// knows (jabber:iq:auth with the IM login and password that Login returns), routes each message
// stanza, as written, to its addressee with the sender's JID set as "from", keeps messages for an
// addressee that is not connected until it comes online, and passes presence on (an unavailable
// one for a user whose session ends). A message it keeps also goes to the push service (the
// stand-in in com.baidu.android.pushservice, in this JVM) under the channel ("token") that the
// user's last presence named. It records each message with a body that it routes (the server's
// chat history, Chat&a=history), refuses the messages of a sender that the addressee blocked,
// and greets a user coming online for the first time with the operators' cards (from the account
// "admin", the data file's [welcome]). A message to a group room ("gid@qz.chat.example", module
// Group's) from one of its people goes to each of the others, from the room's address with the
// sender as its resource. Plain JDK besides.
package com.garbenor.standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.baidu.android.pushservice.PushManager;

class Relay {

	private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/<>]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
	private static final Pattern FROM = Pattern.compile("\\sfrom\\s*=\\s*(?:\"[^\"]*\"|'[^']*')");
	/** The domain of the group rooms' addresses (the app's group flag "qz"). */
	static final String ROOMS = "qz." + Backend.IM_DOMAIN;

	private static final Pattern BODY = Pattern.compile("<body(?:\\s[^>]*[^/>])?\\s*(?:/>|>([^<]*)</body>)");

	private final Backend mBackend;
	private final ServerSocket mServer;
	/** Logged-in sessions by user id. */
	private final Map<String, Session> mSessions = new HashMap<String, Session>();
	/** Messages kept for users that are not online, by user id. */
	private final Map<String, List<String>> mKept = new HashMap<String, List<String>>();
	/** The push channel of each user's app, by user id, as its presence names it. */
	private final Map<String, String> mTokens = new HashMap<String, String>();
	/** The messages with a body routed, oldest first. */
	private final List<Routed> mRouted = new ArrayList<Routed>();
	/** The users that came online once (and were greeted). */
	private final java.util.Set<String> mGreeted = new java.util.HashSet<String>();
	private int mNextWelcome = 1;

	/** A message routed: sender, addressee, room (gid; null in a chat of two), id, time (ms), text of its body and the stanza. */
	static class Routed {
		String mFrom;
		String mTo;
		String mRoom;
		String mId;
		long mTime;
		String mText;
		String mStanza;
	}

	Relay(Backend backend, int port) throws IOException {
		mBackend = backend;
		mServer = new ServerSocket();
		mServer.setReuseAddress(true);
		mServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread t = new Thread("IM relay") {
			@Override
			public void run() {
				accept();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	void close() {
		try {
			mServer.close();
		} catch (IOException e) {
		}
		List<Session> sessions;
		synchronized (this) {
			sessions = new ArrayList<Session>(mSessions.values());
		}
		for (Session s : sessions) {
			s.close();
		}
	}

	/**
	 * Whether the user is logged in and has sent an available presence.
	 */
	synchronized boolean isOnline(String uid) {
		Session s = mSessions.get(uid);
		return s != null && s.mAvailable;
	}

	private void accept() {
		while (true) {
			try {
				final Session s = new Session(mServer.accept());
				Thread t = new Thread("IM relay session") {
					@Override
					public void run() {
						s.run();
					}
				};
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * A message goes to its addressee if online, else it is kept (one to a room, from one of its
	 * people, to each of the others, from the room); a presence goes to its addressee or, without
	 * one, to every other online user.
	 */
	private void route(Session from, String name, String to, String stanza) {
		if ("message".equals(name)) {
			String room = roomOf(to);
			String uid = userOf(to);
			if (room != null) {
				List<String> people;
				synchronized (mBackend) {
					people = mBackend.module(Group.class).people(room);
				}
				if (people.remove(from.mUid)) {
					String roomFrom = " from=\"" + escape(room + "@" + ROOMS + "/" + from.mUid) + "\"";
					stanza = FROM.matcher(stanza).replaceFirst(Matcher.quoteReplacement(roomFrom));
					for (String member : people) {
						record(from.mUid, member, room, stanza);
						deliver(member, stanza);
					}
				}
			} else if (uid != null && mBackend.hasUser(uid) && !mBackend.blocks(uid, from.mUid)) {
				record(from.mUid, uid, null, stanza);
				deliver(uid, stanza);
			}
		} else {
			synchronized (this) {
				for (Session s : mSessions.values()) {
					if (s != from && s.mAvailable && (to == null || s.mUid.equals(userOf(to)))) {
						s.send(stanza);
					}
				}
			}
		}
	}

	/**
	 * Sends the message stanza to the user if online, else keeps it.
	 */
	synchronized void deliver(String uid, String stanza) {
		Session s = mSessions.get(uid);
		if (s != null && s.mAvailable) {
			s.send(stanza);
		} else {
			List<String> kept = mKept.get(uid);
			if (kept == null) {
				kept = new ArrayList<String>();
				mKept.put(uid, kept);
			}
			kept.add(stanza);
			if (mTokens.containsKey(uid)) {
				PushManager.pushMessage(mTokens.get(uid), stanza);
			}
		}
	}

	/**
	 * Keeps a message with a body for the history.
	 */
	private synchronized void record(String from, String to, String room, String stanza) {
		Matcher body = BODY.matcher(stanza);
		if (!body.find()) {
			return;
		}
		Routed r = new Routed();
		r.mFrom = from;
		r.mTo = to;
		r.mRoom = room;
		r.mId = attributes(stanza.substring(0, tagEnd(stanza, 0) + 1)).get("id");
		r.mTime = System.currentTimeMillis();
		r.mText = body.group(1) == null ? "" : unescape(body.group(1));
		r.mStanza = stanza;
		mRouted.add(r);
	}

	/**
	 * The messages routed between the two users in their chat, oldest first.
	 */
	synchronized List<Routed> routed(String a, String b) {
		List<Routed> list = new ArrayList<Routed>();
		for (Routed r : mRouted) {
			if (r.mRoom == null && (r.mFrom.equals(a) && r.mTo.equals(b) || r.mFrom.equals(b) && r.mTo.equals(a))) {
				list.add(r);
			}
		}
		return list;
	}

	/**
	 * The messages that the user to received from the user from, in their chat or in a room, oldest first.
	 */
	synchronized List<Routed> received(String to, String from) {
		List<Routed> list = new ArrayList<Routed>();
		for (Routed r : mRouted) {
			if (r.mFrom.equals(from) && r.mTo.equals(to)) {
				list.add(r);
			}
		}
		return list;
	}

	/**
	 * The operators' cards, from the account "admin", to a user online for the first time: an
	 * image-text message (as the app writes one) of each [welcome] row.
	 */
	private synchronized void greet(String uid) {
		for (Map<String, String> card : mBackend.data("welcome")) {
			String stanza = "<message from=\"admin@" + Backend.IM_DOMAIN + "/server\" to=\"" + uid + "@" + Backend.IM_DOMAIN
					+ "\" type=\"chat\" id=\"welcome" + (mNextWelcome++) + "\"><body type=\"imagetextlink\" subtype=\""
					+ card.get("subtype") + "\" pic=\"" + escape(Backend.artUrl(card.get("pic"))) + "\" eventvalue=\""
					+ escape(card.get("value")) + "\">" + escape(card.get("text")) + "</body></message>";
			record("admin", uid, null, stanza);
			deliver(uid, stanza);
		}
	}

	/**
	 * The user id of "id@chat.example[/resource]"; null for another domain.
	 */
	private static String userOf(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.indexOf('@');
		int slash = jid.indexOf('/');
		String domain = jid.substring(at + 1, slash < 0 ? jid.length() : slash);
		return at > 0 && Backend.IM_DOMAIN.equals(domain) ? jid.substring(0, at) : null;
	}

	/**
	 * The gid of a group room's address "gid@qz.chat.example"; null for another.
	 */
	private static String roomOf(String jid) {
		int at = jid == null ? -1 : jid.indexOf('@');
		return at > 0 && jid.startsWith(ROOMS, at + 1) ? jid.substring(0, at) : null;
	}

	private static Map<String, String> attributes(String tag) {
		Map<String, String> map = new HashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(tag);
		while (m.find()) {
			map.put(m.group(1), unescape(m.group(2) != null ? m.group(2) : m.group(3)));
		}
		return map;
	}

	/**
	 * The text of the first child element called name, or null.
	 */
	private static String child(String stanza, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(stanza);
		return m.find() ? unescape(m.group(1)) : null;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	private class Session {

		private final Socket mSocket;
		private final Reader mIn;
		private final Writer mOut;
		private String mUid;
		private String mJid;
		private boolean mAvailable;
		/** How many elements of the stream are open. */
		private int mDepth;

		Session(Socket socket) throws IOException {
			mSocket = socket;
			mIn = new InputStreamReader(socket.getInputStream(), "UTF-8");
			mOut = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		}

		void run() {
			try {
				String header = next();
				if (header == null) {
					return;
				}
				send("<?xml version='1.0'?><stream:stream from=\"" + Backend.IM_DOMAIN + "\" id=\"" + System.nanoTime()
						+ "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">");
				String stanza;
				while ((stanza = next()) != null) {
					onStanza(stanza);
				}
				send("</stream:stream>");
			} catch (IOException e) {
			} finally {
				close();
			}
		}

		private void onStanza(String stanza) {
			int end = tagEnd(stanza, 0);
			String tag = stanza.substring(0, end + 1);
			String name = tag.substring(1).split("[\\s/>]", 2)[0];
			Map<String, String> attrs = attributes(tag);
			if ("iq".equals(name)) {
				onIq(attrs, stanza);
			} else if (mJid != null && ("message".equals(name) || "presence".equals(name))) {
				if ("presence".equals(name)) {
					String type = attrs.get("type");
					if (type == null || "available".equals(type) || "unavailable".equals(type)) {
						setAvailable(!"unavailable".equals(type));
					}
					if (attrs.get("token") != null) {
						synchronized (Relay.this) {
							mTokens.put(mUid, attrs.get("token"));
						}
					}
				}
				tag = "<" + name + " from=\"" + escape(mJid) + "\"" + FROM.matcher(tag.substring(name.length() + 1)).replaceAll("");
				route(this, name, attrs.get("to"), tag + stanza.substring(end + 1));
			}
		}

		private void onIq(Map<String, String> attrs, String stanza) {
			String id = attrs.get("id") == null ? "" : escape(attrs.get("id"));
			String user = child(stanza, "username");
			String password = child(stanza, "password");
			if (stanza.contains("jabber:iq:auth") && user != null && mJid == null && mBackend.checkImLogin(user, password)) {
				String resource = child(stanza, "resource");
				Session old;
				synchronized (Relay.this) {
					mUid = user;
					mJid = user + "@" + Backend.IM_DOMAIN + "/" + (resource == null ? "" : resource);
					old = mSessions.put(user, this);
				}
				if (old != null) {
					old.close();
				}
				send("<iq type=\"result\" id=\"" + id + "\"/>");
			} else if (stanza.contains("jabber:iq:auth")) {
				send("<iq type=\"error\" id=\"" + id + "\"><error code=\"401\" type=\"auth\">"
						+ "<not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
			} else {
				send("<iq type=\"error\" id=\"" + id + "\"><error code=\"501\" type=\"cancel\">"
						+ "<feature-not-implemented xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
			}
		}

		/**
		 * Coming online delivers the messages kept for the user (the first time, the operators'
		 * cards too).
		 */
		private void setAvailable(boolean available) {
			List<String> kept = null;
			boolean first = false;
			synchronized (Relay.this) {
				if (available && !mAvailable) {
					kept = mKept.remove(mUid);
					first = mGreeted.add(mUid);
				}
				mAvailable = available;
			}
			if (kept != null) {
				for (String s : kept) {
					send(s);
				}
			}
			if (first) {
				greet(mUid);
			}
			mBackend.setLastOnline(mUid);
		}

		void send(String xml) {
			try {
				synchronized (mOut) {
					mOut.write(xml);
					mOut.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		/**
		 * Ends the session; the others online are told that its user went offline.
		 */
		void close() {
			boolean wasIn;
			boolean wasAvailable;
			synchronized (Relay.this) {
				wasIn = mUid != null && mSessions.get(mUid) == this;
				if (wasIn) {
					mSessions.remove(mUid);
				}
				wasAvailable = mAvailable;
				mAvailable = false;
			}
			if (wasIn) {
				mBackend.setLastOnline(mUid);
			}
			if (wasIn && wasAvailable) {
				route(this, "presence", null, "<presence from=\"" + escape(mJid) + "\" type=\"unavailable\"/>");
			}
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}

		/**
		 * Reads the stream's next top-level item: its opening tag first, then each whole stanza;
		 * null when the stream ends.
		 */
		private String next() throws IOException {
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = mIn.read()) != -1) {
				if (c != '<') {
					if (mDepth > 1) {
						sb.append((char) c);
					}
					continue;
				}
				String tag = readTag();
				if (tag.startsWith("<?") || tag.startsWith("<!")) {
					continue;
				}
				if (tag.startsWith("</")) {
					if (--mDepth <= 0) {
						return null;
					}
					sb.append(tag);
					if (mDepth == 1) {
						return sb.toString();
					}
				} else if (mDepth == 0) {
					mDepth = 1;
					return tag;
				} else {
					sb.append(tag);
					if (!tag.endsWith("/>")) {
						mDepth++;
					} else if (mDepth == 1) {
						return sb.toString();
					}
				}
			}
			return null;
		}

		private String readTag() throws IOException {
			StringBuilder sb = new StringBuilder("<");
			char quote = 0;
			int c;
			while ((c = mIn.read()) != -1) {
				sb.append((char) c);
				if (quote != 0) {
					if (c == quote) {
						quote = 0;
					}
				} else if (c == '"' || c == '\'') {
					quote = (char) c;
				} else if (c == '>') {
					return sb.toString();
				}
			}
			throw new IOException("stream ended in a tag");
		}
	}

	/**
	 * The index of the '>' that ends the tag starting at from.
	 */
	private static int tagEnd(String s, int from) {
		char quote = 0;
		for (int i = from; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return i;
			}
		}
		return s.length() - 1;
	}
}
