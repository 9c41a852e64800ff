// Backend stand-in, module Chat: what the chat screens ask of the server.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Chat extends Module {

	/** The operators' account (the app's "admin"), which sends the welcome cards. */
	private static final String ADMIN = "admin";

	/**
	 * Each chat's background, the same for its two users, by their uids (see pair): the gid of the
	 * scene (module Shop's) that one of them bought and chose, and that one's uid.
	 */
	private final Map<String, String[]> mBackgrounds = new HashMap<String, String[]>();
	/** The reports: the texts of the messages reported (which the relay carried), by their sender's uid. */
	private final Map<String, List<String>> mReports = new HashMap<String, List<String>>();

	Chat(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		if (a.equals("userinfo")) {
			Backend.Person u = mBackend.userOrCurrent(p);
			r.put("name", Backend.valueOf((String) u.mProfile.get("name")));
			r.put("pic", Backend.valueOf((String) u.mProfile.get("avatar")));
		} else if (a.equals("inblack")) {
			mBackend.currentUser(p).mBlack.put(mBackend.user(p.get("uid")).mUid, System.currentTimeMillis() / 1000);
		} else if (a.equals("user")) {
			// The chat with uid: whether uid takes messages now and blocked me, its background, and
			// the info bar (type 1, the gifts) while I have given uid no gift.
			Backend.Person me = mBackend.currentUser(p);
			if (ADMIN.equals(p.get("uid"))) {
				r.put("ischat", false);
				return true;
			}
			Backend.Person u = mBackend.user(p.get("uid"));
			boolean given = false;
			for (Map<String, Object> gift : u.mGifts) {
				given |= me.mUid.equals(gift.get("from"));
			}
			r.put("info", String.format(mBackend.data("chatinfo").get(0).get("info"), Backend.valueOf((String) u.mProfile.get("name"))));
			r.put("ischat", mBackend.module(Set.class).mayChat(u, me));
			r.put("store", 0);
			r.put("status", given ? 0 : 1);
			String gid = background(me, u);
			r.put("background", gid == null ? "" : Backend.artUrl(scene(gid).get("pic")));
			r.put("type", Integer.parseInt(mBackend.data("chatinfo").get(0).get("type")));
			r.put("isblack", u.mBlack.containsKey(me.mUid));
			r.put("did", "");
		} else if (a.equals("ad")) {
			for (Map<String, String> ad : mBackend.data("chatad")) {
				if (ad.get("id").equals(p.get("id"))) {
					r.put("info", ad.get("info"));
					return true;
				}
			}
			throw new Refusal("no such ad");
		} else if (a.equals("chat")) {
			// uid's state as the recent chats show it
			Backend.Person me = mBackend.currentUser(p);
			Backend.Person u = mBackend.user(p.get("uid"));
			Map<String, Object> status = new LinkedHashMap<String, Object>();
			status.put("uid", u.mUid);
			status.put("distance", Backend.distance(me.mPoint, u.mPoint));
			status.put("online", mBackend.online(u));
			status.put("sign", Backend.valueOf((String) u.mProfile.get("sign")));
			status.put("sid", "");
			r.put("list", new ArrayList<Object>(Arrays.asList(status)));
		} else if (a.equals("backgroundlist")) {
			// The scenes for the chat with uid: mine while they last, the one in use.
			Backend.Person me = mBackend.currentUser(p);
			String use = background(me, mBackend.user(p.get("uid")));
			List<Map<String, Object>> scenes = new ArrayList<Map<String, Object>>();
			for (Map<String, String> s : mBackend.data("scene")) {
				boolean mine = lasts(me, s.get("gid"));
				Map<String, Object> scene = new LinkedHashMap<String, Object>();
				scene.put("gid", s.get("gid"));
				scene.put("name", s.get("name"));
				scene.put("pic", Backend.artUrl(s.get("pic")));
				scene.put("ismine", mine);
				scene.put("isuse", s.get("gid").equals(use));
				scene.put("deadtime", mine ? deadtime(me, s.get("gid")) : 0);
				scenes.add(scene);
			}
			Backend.page(scenes, p, r);
		} else if (a.equals("background")) {
			// type 1 puts the default back; else my scene cid becomes the chat's (status 2 when it
			// is not mine or ran out).
			Backend.Person me = mBackend.currentUser(p);
			String pair = pair(me, mBackend.user(p.get("uid")));
			if ("1".equals(p.get("type"))) {
				mBackgrounds.remove(pair);
				r.put("status", 1);
			} else if (scene(p.get("cid")) != null && lasts(me, p.get("cid"))) {
				mBackgrounds.put(pair, new String[] { p.get("cid"), me.mUid });
				r.put("status", 1);
				r.put("pic", Backend.artUrl(scene(p.get("cid")).get("pic")));
			} else {
				r.put("status", 2);
			}
		} else if (a.equals("history")) {
			// The messages of the chat with uid that the relay carried, the latest page of those
			// sent before datetime (ms) when it is given; time in ms.
			Backend.Person me = mBackend.currentUser(p);
			List<Relay.Routed> routed = mBackend.mRelay.routed(me.mUid, p.get("uid"));
			long before = Backend.isEmpty(p.get("datetime")) ? Long.MAX_VALUE : Long.parseLong(p.get("datetime"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = routed.size() - 1; i >= 0 && list.size() < Backend.PAGE; i--) {
				if (routed.get(i).mTime < before) {
					Map<String, Object> message = new LinkedHashMap<String, Object>();
					message.put("message", routed.get(i).mStanza);
					message.put("time", routed.get(i).mTime);
					list.add(message);
				}
			}
			r.put("list", list);
		} else if (a.equals("report")) {
			// Of the messages cid (ids joined with #!#), those uid sent me.
			Backend.Person me = mBackend.currentUser(p);
			Backend.Person u = mBackend.user(p.get("uid"));
			List<String> ids = Arrays.asList(Backend.valueOf(p.get("cid")).split("#!#"));
			List<String> texts = new ArrayList<String>();
			for (Relay.Routed m : mBackend.mRelay.routed(me.mUid, u.mUid)) {
				if (m.mFrom.equals(u.mUid) && ids.contains(m.mId)) {
					texts.add(m.mText);
				}
			}
			if (texts.isEmpty()) {
				throw new Refusal("no such message");
			}
			if (!mReports.containsKey(u.mUid)) {
				mReports.put(u.mUid, new ArrayList<String>());
			}
			mReports.get(u.mUid).addAll(texts);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The texts of u's messages reported.
	 */
	List<String> reported(String uid) {
		List<String> texts = mReports.get(uid);
		return texts == null ? new ArrayList<String>() : texts;
	}

	/**
	 * The gid of the background of a's chat with b, null for the default (none chosen, or its
	 * owner's scene ran out).
	 */
	private String background(Backend.Person a, Backend.Person b) throws Refusal {
		String[] bg = mBackgrounds.get(pair(a, b));
		return bg != null && lasts(mBackend.user(bg[1]), bg[0]) ? bg[0] : null;
	}

	/**
	 * Whether u bought the scene gid and it has not run out.
	 */
	private boolean lasts(Backend.Person u, String gid) {
		return deadtime(u, gid) > System.currentTimeMillis() / 1000;
	}

	/**
	 * When u's scene gid runs out (s), 0 if u has not bought it.
	 */
	private long deadtime(Backend.Person u, String gid) {
		Map<String, Long> scenes = mBackend.module(Shop.class).mScenes.get(u.mUid);
		Long deadtime = scenes == null ? null : scenes.get(gid);
		return deadtime == null ? 0 : deadtime;
	}

	private Map<String, String> scene(String gid) {
		for (Map<String, String> s : mBackend.data("scene")) {
			if (s.get("gid").equals(gid)) {
				return s;
			}
		}
		return null;
	}

	private static String pair(Backend.Person a, Backend.Person b) {
		return a.mUid.compareTo(b.mUid) < 0 ? a.mUid + "-" + b.mUid : b.mUid + "-" + a.mUid;
	}
}
