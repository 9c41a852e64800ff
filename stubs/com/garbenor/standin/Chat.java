// Backend stand-in, module Chat: what the chat screens ask of the server; the remark names each
// user gives others.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Chat extends Module {

	/** The operators' account (the app's "admin"), which sends the welcome cards. */
	private static final String ADMIN = "admin";

	/** The remark names: the uid who gave them to (the uid named to the name). */
	private final Map<String, Map<String, String>> mRemarks = new HashMap<String, Map<String, String>>();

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
			// the name as the current user sees it: the remark given, else the user's own
			Backend.Person u = mBackend.userOrCurrent(p);
			String remark = remark(mBackend.currentUser(p), u);
			r.put("name", remark != null ? remark : Backend.valueOf((String) u.mProfile.get("name")));
			r.put("pic", Backend.valueOf((String) u.mProfile.get("avatar")));
		} else if (a.equals("inblack")) {
			mBackend.currentUser(p).mBlack.put(mBackend.user(p.get("uid")).mUid, System.currentTimeMillis() / 1000);
		} else if (a.equals("friend") && "1".equals(p.get("type"))) {
			// type 1: the friends, the users who follow each other
			Backend.Person me = mBackend.currentUser(p);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Backend.Person u : mBackend.friends(me)) {
				list.add(friend(u, me));
			}
			Backend.page(list, p, r);
		} else if (a.equals("friend") && "2".equals(p.get("type"))) {
			// type 2: the users and the merchants (module Store's follows) followed, the latest first
			Backend.Person me = mBackend.currentUser(p);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Long> e : me.mFollows.entrySet()) {
				Map<String, Object> row = friend(mBackend.user(e.getKey()), me);
				row.put("time", e.getValue());
				list.add(0, row);
			}
			list.addAll(0, mBackend.module(Store.class).followed(me));
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> x, Map<String, Object> y) {
					return Long.compare((Long) y.get("time"), (Long) x.get("time"));
				}
			});
			Backend.page(list, p, r);
		} else if (a.equals("friend") && "3".equals(p.get("type"))) {
			// type 3: the user's fans, the latest first, each read as {MyFriend} (FansListActivity) or
			// as {MerchantItem} (UserFansListActivity): both shapes at once
			Backend.Person me = mBackend.currentUser(p);
			Backend.Person u = mBackend.userOrCurrent(p);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Backend.Person fan : mBackend.fans(u)) {
				Map<String, Object> row = friend(fan, me);
				row.put("sex", "2".equals(fan.mProfile.get("sex")) ? "2" : "1");
				Object birthday = fan.mProfile.get("birthday");
				row.put("age", birthday == null ? "" : String.valueOf(Backend.age((Long) birthday)));
				row.put("time", fan.mFollows.get(u.mUid));
				list.add(row);
			}
			Backend.page(list, p, r);
		} else if (a.equals("blacklist")) {
			// the users blocked, the latest first
			Backend.Person me = mBackend.currentUser(p);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String uid : me.mBlack.keySet()) {
				list.add(0, friend(mBackend.user(uid), me));
			}
			Backend.page(list, p, r);
		} else if (a.equals("outblack")) {
			mBackend.currentUser(p).mBlack.remove(p.get("uid"));
		} else if (a.equals("realname")) {
			r.put("name", Backend.valueOf((String) mBackend.user(p.get("uid")).mProfile.get("name")));
		} else if (a.equals("rename")) {
			Backend.Person me = mBackend.currentUser(p);
			if (!mRemarks.containsKey(me.mUid)) {
				mRemarks.put(me.mUid, new HashMap<String, String>());
			}
			mRemarks.get(me.mUid).put(mBackend.user(p.get("uid")).mUid, Backend.valueOf(p.get("name")));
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
			r.put("ischat", mBackend.module(Set.class).accepts(u, me));
			r.put("store", 0);
			r.put("status", given ? 0 : 1);
			String gid = background(me, u);
			r.put("background", gid == null ? "" : Backend.artUrl(scene(gid).get("pic")));
			r.put("type", Integer.parseInt(mBackend.data("chatinfo").get(0).get("type")));
			r.put("isblack", u.mBlack.containsKey(me.mUid));
			r.put("did", "");
		} else if (a.equals("ad")) {
			Map<String, String> ad = mBackend.row("chatad", "id", p.get("id"));
			if (ad == null) {
				throw new Refusal("no such ad");
			}
			r.put("info", ad.get("info"));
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
			// Of the messages cid (ids joined with #!#), those uid sent me (in our chat or a room).
			Backend.Person me = mBackend.currentUser(p);
			Backend.Person u = mBackend.user(p.get("uid"));
			List<String> ids = Arrays.asList(Backend.valueOf(p.get("cid")).split("#!#"));
			List<String> texts = new ArrayList<String>();
			for (Relay.Routed m : mBackend.mRelay.received(me.mUid, u.mUid)) {
				if (ids.contains(m.mId)) {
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
	 * The remark name that me gave u, or null.
	 */
	String remark(Backend.Person me, Backend.Person u) {
		Map<String, String> remarks = mRemarks.get(me.mUid);
		return remarks == null ? null : remarks.get(u.mUid);
	}

	/**
	 * The user u as me sees it in a list of users ({MyFriend}).
	 */
	private Map<String, Object> friend(Backend.Person u, Backend.Person me) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("uid", u.mUid);
		String remark = remark(me, u);
		row.put("name", remark != null ? remark : Backend.valueOf((String) u.mProfile.get("name")));
		row.put("pic", Backend.valueOf((String) u.mProfile.get("avatar")));
		row.put("sign", Backend.valueOf((String) u.mProfile.get("sign")));
		row.put("distance", Backend.distance(u.mPoint, me.mPoint));
		row.put("online", mBackend.online(u));
		row.put("isStore", false);
		return row;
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
		return mBackend.row("scene", "gid", gid);
	}

	private static String pair(Backend.Person a, Backend.Person b) {
		return a.mUid.compareTo(b.mUid) < 0 ? a.mUid + "-" + b.mUid : b.mUid + "-" + a.mUid;
	}
}
