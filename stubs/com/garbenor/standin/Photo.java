// Backend stand-in, module Photo: the photos users put in their albums, with their likes, comments
// and reports; and the videos users upload (answered by module User). Other modules read them here:
// mPhotos (newest first) and mVideos, plain maps.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Photo extends Module {

	/**
	 * Every photo, the newest first: pid, uid (its owner), pic (URL), info, area, sound, phone,
	 * time (s), view (how often others opened it), likes (uid to time, s), comments (cid, uid, text,
	 * time, reply: the cid answered or ""), reports (the uids who reported it).
	 */
	final List<Map<String, Object>> mPhotos = new ArrayList<Map<String, Object>>();
	/** Every video, the newest first: vid, uid, video (URL), pic (its thumbnail's URL), area, time (s). */
	final List<Map<String, Object>> mVideos = new ArrayList<Map<String, Object>>();
	/** The comments reported: cid to the uids who reported it. */
	final Map<String, List<String>> mReportedComments = new LinkedHashMap<String, List<String>>();
	/** Each user's avatar photo: uid to pid (User&a=sethead). */
	final Map<String, String> mHeads = new LinkedHashMap<String, String>();
	private int mNextId = 1;

	Photo(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		if (a.equals("upload")) {
			Map<String, Object> photo = new LinkedHashMap<String, Object>();
			photo.put("pid", String.valueOf(mNextId++));
			photo.put("uid", me.mUid);
			photo.put("pic", p.get("pic"));
			photo.put("info", Backend.valueOf(p.get("info")));
			photo.put("area", Backend.valueOf(p.get("area")));
			photo.put("sound", Backend.valueOf(p.get("sound")));
			photo.put("phone", Backend.valueOf(p.get("phone")));
			photo.put("time", System.currentTimeMillis() / 1000);
			photo.put("view", 0);
			photo.put("likes", new LinkedHashMap<String, Long>());
			photo.put("comments", new ArrayList<Map<String, Object>>());
			photo.put("reports", new ArrayList<String>());
			mPhotos.add(0, photo);
			mBackend.module(Dynamic.class).tell(me);
			r.put("status", 1);
			Map<String, Object> pid = new LinkedHashMap<String, Object>();
			pid.put("pid", photo.get("pid"));
			r.put("data", Collections.singletonList(pid));
		} else if (a.equals("photo")) {
			// type 1: in its owner's album, type 2: among the hot photos; the neighbours are those
			// of that list
			Map<String, Object> photo = photo(p.get("pid"));
			List<Map<String, Object>> list = "2".equals(p.get("type")) ? hot() : photos((String) photo.get("uid"));
			int i = list.indexOf(photo);
			Backend.Person owner = mBackend.user((String) photo.get("uid"));
			if (owner != me) {
				photo.put("view", (Integer) photo.get("view") + 1);
			}
			for (String key : new String[] { "pid", "uid", "pic", "info", "area", "phone", "time" }) {
				r.put(key, photo.get(key));
			}
			r.put("view", String.valueOf(photo.get("view")));
			r.put("name", Backend.valueOf((String) owner.mProfile.get("name")));
			r.put("upic", Backend.valueOf((String) owner.mProfile.get("avatar")));
			r.put("sex", "2".equals(owner.mProfile.get("sex")) ? 2 : 1);
			Object birthday = owner.mProfile.get("birthday");
			r.put("age", birthday == null ? 0 : Backend.age((Long) birthday));
			r.put("issound", Backend.isEmpty((String) photo.get("sound")) ? "0" : "1");
			r.put("islike", likes(photo).containsKey(me.mUid));
			r.put("prev", i > 0);
			r.put("prevpid", i > 0 ? list.get(i - 1).get("pid") : "");
			r.put("next", i + 1 < list.size());
			r.put("nextpid", i + 1 < list.size() ? list.get(i + 1).get("pid") : "");
			r.put("from", false);
		} else if (a.equals("like")) {
			Map<String, Object> photo = photo(p.get("pid"));
			Backend.page(likers(photo, me), p, r);
			r.put("number", likes(photo).size());
		} else if (a.equals("comment")) {
			Map<String, Object> photo = photo(p.get("pid"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : comments(photo)) {
				Backend.Person u = mBackend.user((String) c.get("uid"));
				Map<String, Object> talk = new LinkedHashMap<String, Object>();
				talk.put("cid", c.get("cid"));
				talk.put("uid", u.mUid);
				talk.put("name", Backend.valueOf((String) u.mProfile.get("name")));
				talk.put("upic", Backend.valueOf((String) u.mProfile.get("avatar")));
				talk.put("text", c.get("text"));
				talk.put("time", c.get("time"));
				Map<String, Object> replied = comment(photo, (String) c.get("reply"));
				if (replied != null) {
					talk.put("cname", Backend.valueOf((String) mBackend.user((String) replied.get("uid")).mProfile.get("name")));
				}
				list.add(talk);
			}
			Backend.page(list, p, r);
			r.put("number", list.size());
		} else if (a.equals("addlike")) {
			// likes, or takes the like back; errorid "40000" when the photo is gone
			Map<String, Object> photo = photo(p.get("pid"));
			if (likes(photo).remove(me.mUid) == null) {
				likes(photo).put(me.mUid, System.currentTimeMillis() / 1000);
				r.put("status", 1);
				r.put("list", likers(photo, me));
			} else {
				r.put("status", 2);
			}
		} else if (a.equals("addcomment")) {
			Map<String, Object> photo = photo(p.get("pid"));
			if (Backend.isEmpty(p.get("text"))) {
				throw new Refusal("no text");
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("cid", String.valueOf(mNextId++));
			c.put("uid", me.mUid);
			c.put("text", p.get("text"));
			c.put("time", System.currentTimeMillis() / 1000);
			c.put("reply", comment(photo, p.get("cid")) == null ? "" : p.get("cid"));
			comments(photo).add(0, c);
		} else if (a.equals("report")) {
			// 2 when this user reported it already
			@SuppressWarnings("unchecked")
			List<String> reports = (List<String>) photo(p.get("pid")).get("reports");
			if (reports.contains(me.mUid)) {
				r.put("status", 2);
			} else {
				reports.add(me.mUid);
				r.put("status", 1);
			}
		} else if (a.equals("delete")) {
			// the owner's own photo; 2 while it is the avatar
			Map<String, Object> photo = photo(p.get("pid"));
			if (!me.mUid.equals(photo.get("uid"))) {
				throw new Refusal("not your photo");
			}
			if (photo.get("pid").equals(mHeads.get(me.mUid))) {
				r.put("status", 2);
			} else {
				mPhotos.remove(photo);
				r.put("status", 1);
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The photo of the pid; refused with errorid "40000" (as the app reads it) when there is none.
	 */
	Map<String, Object> photo(String pid) throws Refusal {
		for (Map<String, Object> photo : mPhotos) {
			if (photo.get("pid").equals(pid)) {
				return photo;
			}
		}
		throw new Refusal("the photo was deleted", "40000");
	}

	/**
	 * The user's photos, the newest first.
	 */
	List<Map<String, Object>> photos(String uid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> photo : mPhotos) {
			if (photo.get("uid").equals(uid)) {
				list.add(photo);
			}
		}
		return list;
	}

	/**
	 * Every photo, the most liked first (the newer first among as many likes).
	 */
	List<Map<String, Object>> hot() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(mPhotos);
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return likes(b).size() - likes(a).size();
			}
		});
		return list;
	}

	/**
	 * The user's videos, the newest first.
	 */
	List<Map<String, Object>> videos(String uid) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> video : mVideos) {
			if (video.get("uid").equals(uid)) {
				list.add(video);
			}
		}
		return list;
	}

	Map<String, Object> newVideo(Backend.Person u) {
		Map<String, Object> video = new LinkedHashMap<String, Object>();
		video.put("vid", String.valueOf(mNextId++));
		video.put("uid", u.mUid);
		video.put("time", System.currentTimeMillis() / 1000);
		mVideos.add(0, video);
		return video;
	}

	/**
	 * The comment of the cid, in whichever photo it is, or null.
	 */
	Map<String, Object> comment(String cid) {
		for (Map<String, Object> photo : mPhotos) {
			Map<String, Object> c = comment(photo, cid);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The photo that holds the comment, or null.
	 */
	Map<String, Object> photoOf(Map<String, Object> comment) {
		for (Map<String, Object> photo : mPhotos) {
			if (comments(photo).contains(comment)) {
				return photo;
			}
		}
		return null;
	}

	private Map<String, Object> comment(Map<String, Object> photo, String cid) {
		for (Map<String, Object> c : comments(photo)) {
			if (c.get("cid").equals(cid)) {
				return c;
			}
		}
		return null;
	}

	/** The users who like the photo, the latest first, as one who looks at them sees them. */
	private List<Map<String, Object>> likers(Map<String, Object> photo, Backend.Person me) throws Refusal {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Long> e : likes(photo).entrySet()) {
			Backend.Person u = mBackend.user(e.getKey());
			Map<String, Object> good = new LinkedHashMap<String, Object>();
			good.put("uid", u.mUid);
			good.put("time", e.getValue());
			good.put("name", Backend.valueOf((String) u.mProfile.get("name")));
			good.put("upic", Backend.valueOf((String) u.mProfile.get("avatar")));
			good.put("distance", Backend.distance(u.mPoint, me.mPoint));
			good.put("sign", Backend.valueOf((String) u.mProfile.get("sign")));
			list.add(0, good);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Long> likes(Map<String, Object> photo) {
		return (Map<String, Long>) photo.get("likes");
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> comments(Map<String, Object> photo) {
		return (List<Map<String, Object>>) photo.get("comments");
	}
}
