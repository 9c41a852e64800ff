// Backend stand-in, module User: home pages and what a user owns.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class User extends Module {

	User(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		if (a.equals("index")) {
			Backend.Person u = mBackend.userOrCurrent(p);
			r.putAll(u.mProfile);
			Object birthday = u.mProfile.get("birthday");
			if (birthday != null) {
				r.put("age", String.valueOf(Backend.age((Long) birthday)));
			}
			r.put("online", mBackend.online(u));
			r.put("fstatus", 1);
			if (u.mPoint != null) {
				r.put("fpoint", u.mPoint);
			}
			Backend.Person me = mBackend.currentUser(p);
			mBackend.module(Set.class).hide(u, me, r);
			r.put("ischat", mBackend.module(Set.class).mayChat(u, me));
			r.put("yourfans", me.mFollows.containsKey(u.mUid));
			r.put("myfans", u.mFollows.containsKey(me.mUid));
			r.put("follownum", mBackend.fans(u).size());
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
		} else if (a.equals("menu")) {
			// What waits for the user: a follow not followed back, physical gifts to sign for.
			Backend.Person me = mBackend.currentUser(p);
			r.put("follow", mBackend.fans(me).size() > mBackend.friends(me).size());
			r.put("shop", mBackend.module(Shop.class).waiting(me));
			r.put("game", 0);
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
		} else {
			return false;
		}
		return true;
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
}
