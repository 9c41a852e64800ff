// Backend stand-in, module Dynamic: the recent actions of the users and merchants a user follows,
// computed from what they did through the app (photos and videos put in their albums, follows,
// friendships, merchants reviewed and checked in at, group purchases made or joined; photos and
// videos put in a merchant's albums);
// tell() sends the action notice to the actor's fans, or to the merchant's followers, over IM.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Dynamic extends Module {

	Dynamic(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		if (a.equals("user")) {
			// what the users followed did (6 a photo, 17 a video, 10 a follow; at a merchant 14 a
			// review, 12 a reply to one, 13 a check-in; 15 a group purchase made, 16 one joined) and
			// the friendships made (5, by the friend), the latest first
			Photo photos = mBackend.module(Photo.class);
			Store store = mBackend.module(Store.class);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String uid : me.mFollows.keySet()) {
				Backend.Person u = mBackend.user(uid);
				for (Map<String, Object> photo : photos.photos(uid)) {
					list.add(action(u, 6, (Long) photo.get("time"), "picid", photo.get("pid"), "pic", photo.get("pic"), "bigpic",
							photo.get("pic")));
				}
				for (Map<String, Object> video : photos.videos(uid)) {
					list.add(action(u, 17, (Long) video.get("time"), "videoid", video.get("vid"), "video", video.get("video"),
							"videopic", video.get("pic")));
				}
				for (Long time : u.mFollows.values()) {
					list.add(action(u, 10, time));
				}
				for (Map<String, Object> c : store.mComments) {
					if (c.get("uid").equals(uid)) {
						list.add(action(u, c.containsKey("cid") ? 12 : 14, (Long) c.get("time"), "sid", c.get("sid"), "name",
								store.merchant((String) c.get("sid")).get("name")));
					}
				}
				for (Map<String, Object> sign : store.mSigns) {
					if (sign.get("uid").equals(uid)) {
						list.add(action(u, 13, (Long) sign.get("time"), "sid", sign.get("sid"), "name",
								store.merchant((String) sign.get("sid")).get("name")));
					}
				}
				for (Map<String, Object> g : mBackend.module(Discount.class).mGroups) {
					if ("1".equals(Discount.members(g).get(uid))) {
						list.add(action(u, uid.equals(g.get("uid")) ? 15 : 16, (Long) Discount.forms(g).get(uid).get("time"), "gid",
								g.get("gid"), "group_name", g.get("gname")));
					}
				}
			}
			for (Backend.Person friend : mBackend.friends(me)) {
				list.add(action(friend, 5, Math.max(me.mFollows.get(friend.mUid), friend.mFollows.get(me.mUid))));
			}
			latestFirst(list);
			Backend.page(list, p, r);
		} else if (a.equals("store")) {
			// what the merchants followed did (with no uid: 1 a photo, 2 a video, those users put in
			// the merchant's albums; 3 an offer and 4 a group buy would be module Discount's), the
			// latest first
			Store store = mBackend.module(Store.class);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Album album : store.mAlbums.values()) {
				if (store.followers(album.mSid).containsKey(me.mUid)) {
					Map<String, String> m = store.merchant(album.mSid);
					for (Map<String, Object> photo : album.mPhotos) {
						if (photo.get("uid") != null) {
							list.add(action(m, album.mAid, photo));
						}
					}
				}
			}
			latestFirst(list);
			Backend.page(list, p, r);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Tells u's fans over IM that u did something (a notice of type 2: the red dot of the
	 * recent actions).
	 */
	void tell(Backend.Person u) {
		for (Backend.Person fan : mBackend.fans(u)) {
			mBackend.notice(u.mUid, fan.mUid, null, "kind", "notice", "type", "2");
		}
	}

	/**
	 * Tells the followers of the merchant sid over IM that u put something in its albums (a notice
	 * of type 3: the red dot of the merchants' actions).
	 */
	void tell(Backend.Person u, String sid) {
		for (String uid : mBackend.module(Store.class).followers(sid).keySet()) {
			if (!uid.equals(u.mUid)) {
				mBackend.notice(u.mUid, uid, null, "kind", "notice", "type", "3");
			}
		}
	}

	private static void latestFirst(List<Map<String, Object>> list) {
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				return Long.compare((Long) y.get("time"), (Long) x.get("time"));
			}
		});
	}

	/**
	 * One action ({Dynamic}) of the merchant m: the photo or video put in its album aid.
	 */
	private static Map<String, Object> action(Map<String, String> m, String aid, Map<String, Object> photo) {
		Map<String, Object> action = new LinkedHashMap<String, Object>();
		action.put("sid", m.get("sid"));
		action.put("name", m.get("name"));
		action.put("pic", Store.pic(m));
		action.put("type", photo.get("type"));
		action.put("class", Integer.parseInt(m.get("type")));
		action.put("time", photo.get("time"));
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("albumid", aid);
		values.put("pic", photo.get("thumb"));
		values.put("bigpic", photo.get("media"));
		values.put("videopic", photo.get("thumb"));
		values.put("video", photo.get("video"));
		action.put("data", values);
		return action;
	}

	/**
	 * One action ({Dynamic}) of u: its type, time (s) and the values of its data (key, value...).
	 */
	private static Map<String, Object> action(Backend.Person u, int type, long time, Object... data) {
		Map<String, Object> action = new LinkedHashMap<String, Object>();
		action.put("uid", u.mUid);
		action.put("name", Backend.valueOf((String) u.mProfile.get("name")));
		action.put("pic", Backend.valueOf((String) u.mProfile.get("avatar")));
		action.put("type", type);
		action.put("time", time);
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < data.length; i += 2) {
			values.put((String) data[i], data[i + 1]);
		}
		action.put("data", values);
		return action;
	}
}
