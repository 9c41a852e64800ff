// Backend stand-in, module User: home pages and what a user owns; the visits to each home page.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers User requests by the action name a, reading the parameters p and filling the reply map
 * r, and returns false for an unknown action. Refusal is thrown when a photo, comment or ownership
 * check fails. Only the visit log is kept here: when one user views another's home page, the
 * viewer moves to the end of that user's map in mVisits, so visitors() can list the latest first.
 * All other data is read from or written to Backend.Person fields and to the other modules reached
 * through mBackend. The pick method copies values under new key names, and level ranks points and
 * charm against the level and charm data rows.
 */
class User extends Module {

	/** The profile fields that User&a=editinfo takes as they are sent; "0" while not filled in. */
	private static final String[] INFO_KEYS = { "fheight", "fweight", "fbody", "fblood", "fmouthmoney", "fprofession",
			"fmarriage", "fpurpose", "fhobby", "pdate", "pcharacter", "pwine", "psmoke", "pconsume", "pshop", "ppet", "phabit",
			"pclothes", "ptype", "phouse", "pcar" };

	/** Each user's visitors: uid to the visitors' uids and the time (s) of their last visit, the latest last. */
	private final Map<String, Map<String, Long>> mVisits = new LinkedHashMap<String, Map<String, Long>>();

	User(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		if (a.equals("index")) {
			Backend.Person u = mBackend.userOrCurrent(p);
			for (String key : INFO_KEYS) {
				r.put(key, "0");
			}
			r.putAll(u.mProfile);
			Object birthday = u.mProfile.get("birthday");
			r.put("age", birthday == null ? "" : String.valueOf(Backend.age((Long) birthday)));
			r.put("online", mBackend.online(u));
			r.put("fstatus", 1);
			if (u.mPoint != null) {
				r.put("fpoint", u.mPoint);
			}
			Backend.Person me = mBackend.currentUser(p);
			mBackend.module(Set.class).hide(u, me, r);
			r.put("ischat", mBackend.module(Set.class).accepts(u, me));
			r.put("yourfans", me.mFollows.containsKey(u.mUid));
			r.put("myfans", u.mFollows.containsKey(me.mUid));
			r.put("follownum", mBackend.fans(u).size());
			r.put("rename", Backend.valueOf(mBackend.module(Chat.class).remark(me, u)));
			if (u != me) {
				// a visit: the visitor goes to the front of u's visitors
				Map<String, Long> visits = visits(u);
				visits.remove(me.mUid);
				visits.put(me.mUid, System.currentTimeMillis() / 1000);
				r.put("distance", Backend.distance(me.mPoint, u.mPoint));
			}
			List<Map<String, Object>> viewlist = visitors(u);
			r.put("view", viewlist.size());
			r.put("viewnum", String.valueOf(viewlist.size()));
			r.put("viewlist", viewlist.subList(0, Math.min(8, viewlist.size())));
			level(u, r);
			// the latest gifts received, as many as the home page shows, and their number
			List<Map<String, Object>> giftlist = new ArrayList<Map<String, Object>>();
			for (int i = u.mGifts.size() - 1; i >= 0 && giftlist.size() < 4; i--) {
				giftlist.add(pick(u.mGifts.get(i), "gid", "gid", "gname", "gname", "gpic", "gpic"));
			}
			r.put("giftlist", giftlist);
			r.put("giftnum", u.mGifts.size());
			// the newest photos and videos, as many as the home page shows, and the counts
			Photo photos = mBackend.module(Photo.class);
			List<Map<String, Object>> piclist = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> photo : photos.photos(u.mUid)) {
				if (piclist.size() < 4) {
					piclist.add(pick(photo, "pid", "pid", "pic", "pic"));
				}
			}
			r.put("piclist", piclist);
			r.put("picnum", photos.photos(u.mUid).size());
			List<Map<String, Object>> videolist = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> video : photos.videos(u.mUid)) {
				if (videolist.size() < 3) {
					videolist.add(pick(video, "vid", "vid", "pic", "videopic"));
				}
			}
			r.put("videolist", videolist);
			r.put("videonum", photos.videos(u.mUid).size());
		} else if (a.equals("photolist")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> photo : mBackend.module(Photo.class).photos(mBackend.userOrCurrent(p).mUid)) {
				list.add(pick(photo, "pid", "pid", "pic", "pic"));
			}
			Backend.page(list, p, r);
		} else if (a.equals("sethead")) {
			// the user's own photo becomes the avatar
			Backend.Person me = mBackend.currentUser(p);
			Map<String, Object> photo = mBackend.module(Photo.class).photo(p.get("pid"));
			if (!me.mUid.equals(photo.get("uid"))) {
				throw new Refusal("not your photo");
			}
			mBackend.module(Photo.class).mHeads.put(me.mUid, p.get("pid"));
			me.mProfile.put("avatar", photo.get("pic"));
		} else if (a.equals("reportcomment")) {
			Backend.Person me = mBackend.currentUser(p);
			Photo photos = mBackend.module(Photo.class);
			if (photos.comment(p.get("cid")) == null) {
				throw new Refusal("no such comment");
			}
			if (!photos.mReportedComments.containsKey(p.get("cid"))) {
				photos.mReportedComments.put(p.get("cid"), new ArrayList<String>());
			}
			photos.mReportedComments.get(p.get("cid")).add(me.mUid);
		} else if (a.equals("deletecomment")) {
			// by the photo's owner or the comment's writer
			Backend.Person me = mBackend.currentUser(p);
			Photo photos = mBackend.module(Photo.class);
			Map<String, Object> comment = photos.comment(p.get("cid"));
			Map<String, Object> photo = comment == null ? null : photos.photoOf(comment);
			if (photo == null || !me.mUid.equals(photo.get("uid")) && !me.mUid.equals(comment.get("uid"))) {
				throw new Refusal("no such comment of yours");
			}
			Photo.comments(photo).remove(comment);
		} else if (a.equals("upvideo")) {
			Map<String, Object> video = mBackend.module(Photo.class).newVideo(mBackend.currentUser(p));
			video.put("video", p.get("videosrc"));
			video.put("pic", p.get("videopicsrc"));
			video.put("area", Backend.valueOf(p.get("area")));
		} else if (a.equals("videolist")) {
			Backend.Person u = mBackend.userOrCurrent(p);
			r.put("name", Backend.valueOf((String) u.mProfile.get("name")));
			r.put("upic", Backend.valueOf((String) u.mProfile.get("avatar")));
			r.put("sex", Backend.valueOf((String) u.mProfile.get("sex")));
			Object birthday = u.mProfile.get("birthday");
			r.put("age", birthday == null ? "" : String.valueOf(Backend.age((Long) birthday)));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> video : mBackend.module(Photo.class).videos(u.mUid)) {
				Map<String, Object> v = pick(video, "vid", "vid", "pic", "pic", "area", "area", "video", "video", "time", "time");
				v.put("thumbpic", video.get("pic"));
				list.add(v);
			}
			r.put("list", list);
		} else if (a.equals("delvideo")) {
			// the user's own videos of the ids, joined by "#!#"
			Backend.Person me = mBackend.currentUser(p);
			for (String vid : Backend.valueOf(p.get("videoid")).split("#!#")) {
				for (Map<String, Object> video : mBackend.module(Photo.class).videos(me.mUid)) {
					if (video.get("vid").equals(vid)) {
						mBackend.module(Photo.class).mVideos.remove(video);
					}
				}
			}
		} else if (a.equals("follow")) {
			// Follows the user, or stops following; a new follow is told to the one followed.
			Backend.Person me = mBackend.currentUser(p);
			Backend.Person other = mBackend.user(p.get("uid"));
			if (other.mBlack.containsKey(me.mUid)) {
				r.put("status", 3);
			} else {
				if (me.mFollows.remove(other.mUid) == null) {
					me.mFollows.put(other.mUid, System.currentTimeMillis() / 1000);
					mBackend.notice(me.mUid, other.mUid, null, "kind", "notice", "type", "2", "subtype", "9");
				}
				r.put("status", 1);
			}
		} else if (a.equals("editinfo")) {
			// only the changed keys come; a birthday in seconds, the name as fname
			Backend.Person me = mBackend.currentUser(p);
			for (String key : INFO_KEYS) {
				Backend.putIfSent(p, key, me.mProfile, key);
			}
			Backend.putIfSent(p, "city", me.mProfile, "city");
			Backend.putIfSent(p, "fname", me.mProfile, "name");
			if (!Backend.isEmpty(p.get("fbirthday"))) {
				me.mProfile.put("birthday", Long.parseLong(p.get("fbirthday")));
			}
		} else if (a.equals("setsign")) {
			mBackend.currentUser(p).mProfile.put("sign", Backend.valueOf(p.get("sign")));
		} else if (a.equals("sound")) {
			mBackend.currentUser(p).mProfile.put("sound", Backend.valueOf(p.get("sound")));
		} else if (a.equals("viewlist")) {
			Backend.page(visitors(mBackend.userOrCurrent(p)), p, r);
		} else if (a.equals("deletevisitors")) {
			visits(mBackend.currentUser(p)).remove(p.get("uid"));
		} else if (a.equals("readme")) {
			// the level rules, from the data file's levels and charm steps
			StringBuilder sb = new StringBuilder("Your level grows with your points:");
			for (Map<String, String> row : mBackend.data("level")) {
				sb.append("\n").append(row.get("grade")).append(' ').append(row.get("name")).append(": from ").append(row.get("exp"))
						.append(" points");
			}
			sb.append("\n\nCharm grows with the gifts you receive; its bar fills toward the next step:");
			for (Map<String, String> row : mBackend.data("charm")) {
				sb.append("\n").append(row.get("name")).append(": ").append(row.get("grace")).append(" charm");
			}
			r.put("info", sb.toString());
		} else if (a.equals("giftlist")) {
			// the gifts received, the latest first, each with its sender
			Backend.Person u = mBackend.userOrCurrent(p);
			List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> given : u.mGifts) {
				Backend.Person from = mBackend.user((String) given.get("from"));
				Map<String, Object> gift = pick(given, "gid", "gid", "gname", "gname", "gpic", "pic", "score", "score", "grace", "grace",
						"time", "time");
				gift.put("name", Backend.valueOf((String) from.mProfile.get("name")));
				gift.put("upic", Backend.valueOf((String) from.mProfile.get("avatar")));
				gifts.add(0, gift);
			}
			Backend.page(gifts, p, r);
		} else if (a.equals("like")) {
			// the merchants the user reviewed (type 1) or checked in at (type 2), the latest first
			Backend.Person u = mBackend.userOrCurrent(p);
			Store store = mBackend.module(Store.class);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : store.mComments) {
				if (c.get("uid").equals(u.mUid) && c.containsKey("star")) {
					Map<String, Object> like = liked(store, 1, c);
					like.put("star", c.get("star"));
					like.put("price", c.get("price"));
					like.put("info", c.get("info"));
					list.add(like);
				}
			}
			for (Map<String, Object> sign : store.mSigns) {
				if (sign.get("uid").equals(u.mUid)) {
					list.add(liked(store, 2, sign));
				}
			}
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> x, Map<String, Object> y) {
					return Long.compare((Long) y.get("time"), (Long) x.get("time"));
				}
			});
			Backend.page(list, p, r);
		} else if (a.equals("record")) {
			// what the user booked at merchants, the latest first; time in milliseconds
			Backend.Person u = mBackend.userOrCurrent(p);
			Store store = mBackend.module(Store.class);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> b : store.mBookings) {
				if (b.get("uid").equals(u.mUid)) {
					Map<String, Object> record = new LinkedHashMap<String, Object>();
					record.put("time", (Long) b.get("made") * 1000);
					record.put("sid", b.get("sid"));
					record.put("store", store.merchant((String) b.get("sid")).get("name"));
					list.add(0, record);
				}
			}
			Backend.page(list, p, r);
		} else if (a.equals("menu")) {
			// What waits for the user: a follow not followed back, physical gifts to sign for, game
			// prizes to claim.
			Backend.Person me = mBackend.currentUser(p);
			r.put("follow", mBackend.fans(me).size() > mBackend.friends(me).size());
			r.put("shop", mBackend.module(Shop.class).waiting(me));
			r.put("game", mBackend.module(Game.class).unclaimed(me));
		} else if (a.equals("sendgift")) {
			// The gifts the user gave, the latest first, each with its receiver.
			Backend.Person me = mBackend.currentUser(p);
			List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> given : mBackend.module(Shop.class).mGiven) {
				if (given.get("from").equals(me.mUid)) {
					Backend.Person to = mBackend.user((String) given.get("to"));
					Map<String, Object> gift = new LinkedHashMap<String, Object>();
					gift.put("gid", given.get("gid"));
					gift.put("gname", given.get("gname"));
					gift.put("gpic", given.get("gpic"));
					gift.put("gprice", given.get("score"));
					gift.put("gcharm", given.get("grace"));
					gift.put("time", given.get("time"));
					gift.put("uid", to.mUid);
					gift.put("uname", Backend.valueOf((String) to.mProfile.get("name")));
					gift.put("upic", Backend.valueOf((String) to.mProfile.get("avatar")));
					gifts.add(0, gift);
				}
			}
			Backend.pageByNum(gifts, p, r);
		} else if (a.equals("grouplist")) {
			// The group purchases the user (whose id the app sends as the did extra) made, is in or
			// applied to, the latest first.
			Backend.page(mBackend.module(Discount.class).groupsOf(mBackend.userOrCurrent(p), mBackend.currentUser(p)), p, r);
		} else {
			return false;
		}
		return true;
	}

	private Map<String, Long> visits(Backend.Person u) {
		Map<String, Long> visits = mVisits.get(u.mUid);
		if (visits == null) {
			visits = new LinkedHashMap<String, Long>();
			mVisits.put(u.mUid, visits);
		}
		return visits;
	}

	/**
	 * u's visitors, the latest first: uid and pic (the avatar).
	 */
	private List<Map<String, Object>> visitors(Backend.Person u) throws Refusal {
		List<Map<String, Object>> visitors = new ArrayList<Map<String, Object>>();
		for (String uid : visits(u).keySet()) {
			Map<String, Object> visitor = new LinkedHashMap<String, Object>();
			visitor.put("uid", uid);
			visitor.put("pic", Backend.valueOf((String) mBackend.user(uid).mProfile.get("avatar")));
			visitors.add(0, visitor);
		}
		return visitors;
	}

	/**
	 * u's level by points (exp: the last [level] row the points reach, maxexp the next row's) and
	 * charm (maxgrace: the first [charm] step above it, else the last).
	 */
	private void level(Backend.Person u, Map<String, Object> r) {
		List<Map<String, String>> levels = mBackend.data("level");
		int i = 0;
		while (i + 1 < levels.size() && u.mScore >= Integer.parseInt(levels.get(i + 1).get("exp"))) {
			i++;
		}
		r.put("grade", levels.get(i).get("grade"));
		r.put("level", levels.get(i).get("name"));
		r.put("levelpic", Backend.artUrl(levels.get(i).get("pic")));
		r.put("exp", u.mScore);
		r.put("maxexp", Integer.parseInt(levels.get(Math.min(i + 1, levels.size() - 1)).get("exp")));
		int maxgrace = 0;
		for (Map<String, String> step : mBackend.data("charm")) {
			maxgrace = Integer.parseInt(step.get("grace"));
			if (maxgrace > u.mGrace) {
				break;
			}
		}
		r.put("grace", u.mGrace);
		r.put("maxgrace", maxgrace);
	}

	/**
	 * The values of the map under other keys: from, to, from, to...
	 */
	private static Map<String, Object> pick(Map<String, Object> map, String... keys) {
		Map<String, Object> picked = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keys.length; i += 2) {
			picked.put(keys[i + 1], map.get(keys[i]));
		}
		return picked;
	}

	/**
	 * A row of a user's liked merchants: the type, and the merchant and time of what the user did.
	 */
	private static Map<String, Object> liked(Store store, int type, Map<String, Object> did) throws Refusal {
		Map<String, Object> like = new LinkedHashMap<String, Object>();
		like.put("type", type);
		like.put("time", did.get("time"));
		like.put("sid", did.get("sid"));
		like.put("store", store.merchant((String) did.get("sid")).get("name"));
		return like;
	}
}
