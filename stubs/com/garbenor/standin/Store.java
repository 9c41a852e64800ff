// Backend stand-in, module Store: a merchant's page and what users do at a merchant: follow it,
// check in, review it and reply, upload (Media) and praise and comment on its photos, book its
// rooms, share. The merchants, their rooms, offers, albums and photos come from the data file (and
// the contributed merchants passed, from Addstore); what users did is kept here, in fields other
// modules read (the lists oldest first).
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store extends Module {

	/** The people within this many metres of a merchant are near it. */
	static final long NEAR = 5000;

	/** A merchant album: photos of one dish, room, sight... (one sort of the merchant's photos). */
	static class Album {
		final String mAid;
		final String mSid;
		/** 1..3, the merchant type's photo sorts (dishes, environment, price list...). */
		final String mSort;
		final String mName;
		String mPrice;
		/** Shown among the merchant's recommendations. */
		final boolean mRecommend;
		/** id, uid (null for the operators' own), name (the uploader's), type (1 photo, 2 video), thumb, media, video, star (0-10, 0 none), time (s). */
		final List<Map<String, Object>> mPhotos = new ArrayList<Map<String, Object>>();
		/** Who praised the album: uid to the time (s). */
		final Map<String, Long> mLikes = new LinkedHashMap<String, Long>();
		/** Comments and replies: id, uid, star (comments only), info, time (s), cid (replies: the comment replied to). */
		final List<Map<String, Object>> mComments = new ArrayList<Map<String, Object>>();

		Album(String aid, String sid, String sort, String name, String price, boolean recommend) {
			mAid = aid;
			mSid = sid;
			mSort = sort;
			mName = name;
			mPrice = price;
			mRecommend = recommend;
		}
	}

	/** Who follows each merchant: sid to (uid to the time, s, of the follow). */
	final Map<String, Map<String, Long>> mFollowers = new HashMap<String, Map<String, Long>>();
	/** Check-ins: sid, uid, time (s). */
	final List<Map<String, Object>> mSigns = new ArrayList<Map<String, Object>>();
	/** Reviews (star, taste, service, environment: 0-10; price may be empty) and replies (cid: the review replied to): id, sid, uid, info, time (s). */
	final List<Map<String, Object>> mComments = new ArrayList<Map<String, Object>>();
	/** Bookings: orderid, sid, tid, uid, time (booked for, s), people, name, phone, info, typeid (#!#-joined), made (s). */
	final List<Map<String, Object>> mBookings = new ArrayList<Map<String, Object>>();
	/** Albums by aid, from the data file and made by uploads. */
	final Map<String, Album> mAlbums = new LinkedHashMap<String, Album>();
	/** The merchants' other photos and videos (sort 4): id, sid, uid, name, type, thumb, media, video, time (s). */
	final List<Map<String, Object>> mOtherPhotos = new ArrayList<Map<String, Object>>();
	/** Photos reported: pid, uid, time (s). */
	final List<Map<String, Object>> mReports = new ArrayList<Map<String, Object>>();
	/** Shares to a third party the app told of: uid, time (s). */
	final List<Map<String, Object>> mShares = new ArrayList<Map<String, Object>>();
	/** How often each merchant's page was opened, by sid. */
	final Map<String, Integer> mViews = new HashMap<String, Integer>();
	private int mNextId = 1;
	private int mNextAid = 1;

	Store(Backend backend) {
		super(backend);
		for (Map<String, String> row : mBackend.data("album")) {
			Album album = new Album(row.get("aid"), row.get("sid"), row.get("sort"), row.get("name"), row.get("price"),
					"1".equals(row.get("recommend")));
			album.mPhotos.add(photo(null, "", "1", Backend.artUrl(row.get("pic")), null, 0));
			mAlbums.put(album.mAid, album);
			mNextAid = Math.max(mNextAid, Integer.parseInt(album.mAid) + 1);
		}
		for (Map<String, String> row : mBackend.data("other_photo")) {
			Map<String, Object> photo = photo(null, row.get("name"), "1", Backend.artUrl(row.get("pic")), null, 0);
			photo.put("sid", row.get("sid"));
			mOtherPhotos.add(photo);
		}
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		String sid = p.get("sid");
		long now = System.currentTimeMillis() / 1000;
		if (a.equals("index")) {
			index(me, merchant(sid), r);
		} else if (a.equals("customer")) {
			// The people who booked here, the latest booking of each first.
			Map<String, Long> last = new LinkedHashMap<String, Long>();
			for (Map<String, Object> b : mBookings) {
				if (b.get("sid").equals(sid)) {
					last.remove(b.get("uid"));
					last.put((String) b.get("uid"), (Long) b.get("made"));
				}
			}
			Backend.page(items(last, null), p, r);
		} else if (a.equals("follow")) {
			merchant(sid);
			// a toggle: 1 following now, 0 not
			Map<String, Long> followers = followers(sid);
			if (followers.remove(me.mUid) == null) {
				followers.put(me.mUid, now);
				r.put("status", 1);
			} else {
				r.put("status", 0);
			}
		} else if (a.equals("fans")) {
			Backend.page(items(followers(sid), null), p, r);
		} else if (a.equals("sign")) {
			Map<String, Long> signs = new LinkedHashMap<String, Long>();
			for (Map<String, Object> s : mSigns) {
				if (s.get("sid").equals(sid)) {
					signs.remove(s.get("uid"));
					signs.put((String) s.get("uid"), (Long) s.get("time"));
				}
			}
			Backend.page(items(signs, null), p, r);
		} else if (a.equals("addsign")) {
			merchant(sid);
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("sid", sid);
			s.put("uid", me.mUid);
			s.put("time", now);
			mSigns.add(s);
			Backend.changeScore(me, score("sign"), "1");
			mBackend.module(Dynamic.class).tell(me);
		} else if (a.equals("addcomment")) {
			addComment(me, merchant(sid), p, now);
		} else if (a.equals("comment")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : mComments) {
				if (c.get("sid").equals(sid)) {
					list.add(0, comment(c, mComments));
				}
			}
			Backend.page(list, p, r);
		} else if (a.equals("nearby")) {
			Map<String, String> m = merchant(sid);
			Backend.page(items(near(m, me), point(m)), p, r);
			r.put("discount", offers(sid).isEmpty() ? "0" : "1");
		} else if (a.equals("photo")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Album album : mAlbums.values()) {
				if (album.mSid.equals(sid) && album.mSort.equals(p.get("sort"))) {
					list.add(tile(album));
				}
			}
			Backend.page(list, p, r);
		} else if (a.equals("otherphoto")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> photo : mOtherPhotos) {
				if (photo.get("sid").equals(sid)) {
					list.add(0, photo);
				}
			}
			Backend.page(list, p, r);
		} else if (a.equals("recommend")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Album album : mAlbums.values()) {
				if (album.mSid.equals(sid) && album.mRecommend) {
					list.add(tile(album));
				}
			}
			Backend.page(list, p, r);
		} else if (a.equals("album")) {
			Album album = album(p);
			r.put("name", album.mName);
			r.put("price", Backend.valueOf(album.mPrice));
			r.put("star", star(album));
			r.put("num", String.valueOf(related(album).size()));
			r.put("like", album.mLikes.size());
			r.put("islike", album.mLikes.containsKey(me.mUid));
			List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>(album.mPhotos);
			Collections.reverse(photos);
			r.put("list", photos);
		} else if (a.equals("albumcomment")) {
			// the oldest first: the app loads on from its cursor after a new comment
			Album album = album(p);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : album.mComments) {
				list.add(comment(c, album.mComments));
			}
			Backend.page(list, p, r);
		} else if (a.equals("albumlike")) {
			Album album = album(p);
			if (album.mLikes.remove(me.mUid) == null) {
				album.mLikes.put(me.mUid, now);
			}
		} else if (a.equals("albumadd")) {
			Album album = album(p);
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("id", String.valueOf(mNextId++));
			c.put("uid", me.mUid);
			if (Backend.isEmpty(p.get("cid"))) {
				c.put("star", Backend.isEmpty(p.get("star")) ? 0f : Float.parseFloat(p.get("star")));
			} else {
				c.put("cid", p.get("cid"));
			}
			c.put("info", Backend.valueOf(p.get("info")));
			c.put("time", now);
			album.mComments.add(c);
		} else if (a.equals("rel")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Album other : related(album(p))) {
				Map<String, String> m = merchant(other.mSid);
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("sid", other.mSid);
				item.put("name", m.get("name"));
				item.put("pic", pic(m));
				item.put("discount", !offers(other.mSid).isEmpty());
				item.put("group", group(other.mSid));
				item.put("card", "1".equals(m.get("card")));
				item.put("auth", "1".equals(m.get("auth")));
				item.put("type", category(m.get("tid")));
				item.put("area", area(m.get("aid")));
				item.put("price", Backend.valueOf(other.mPrice));
				item.put("star", star(other));
				item.put("distance", Backend.distance(me.mPoint, point(m)));
				list.add(item);
			}
			Backend.page(list, p, r);
		} else if (a.equals("room")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> room : rooms(sid)) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("tid", room.get("tid"));
				item.put("name", room.get("name"));
				item.put("pic", Backend.artUrl(room.get("pic")));
				item.put("price", room.get("price"));
				item.put("original", room.get("original"));
				list.add(item);
			}
			Backend.page(list, p, r);
		} else if (a.equals("book")) {
			// A merchant booked without a room (food) takes its first.
			Map<String, String> m = merchant(sid);
			Map<String, String> room = room(sid, p.get("tid"));
			r.put("ad", Backend.valueOf(m.get("ad")));
			r.put("tid", room.get("tid"));
			r.put("room", room.get("name"));
			r.put("store", m.get("name"));
			r.put("score", String.valueOf(score("book")));
			r.put("type", Integer.parseInt(room.get("type")));
			Map<String, Map<String, Object>> params = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, String> row : mBackend.rows("book_param", "tid", room.get("tid"))) {
				Map<String, Object> param = params.get(row.get("id"));
				if (param == null) {
					param = new LinkedHashMap<String, Object>();
					param.put("id", row.get("id"));
					param.put("name", row.get("name"));
					param.put("list", new ArrayList<Map<String, Object>>());
					params.put(row.get("id"), param);
				}
				Map<String, Object> choice = new LinkedHashMap<String, Object>();
				choice.put("typeid", row.get("typeid"));
				choice.put("name", row.get("option"));
				((List<Map<String, Object>>) param.get("list")).add(choice);
			}
			r.put("list", new ArrayList<Map<String, Object>>(params.values()));
		} else if (a.equals("addbook")) {
			merchant(sid);
			Map<String, Object> b = new LinkedHashMap<String, Object>();
			b.put("orderid", String.valueOf(mNextId++));
			b.put("sid", sid);
			b.put("tid", room(sid, p.get("tid")).get("tid"));
			b.put("uid", me.mUid);
			b.put("time", Long.parseLong(p.get("time")));
			b.put("people", p.get("people"));
			b.put("name", p.get("name"));
			b.put("phone", p.get("phone"));
			b.put("info", Backend.valueOf(p.get("info")));
			b.put("typeid", Backend.valueOf(p.get("typeid")));
			b.put("made", now);
			mBookings.add(b);
			Backend.changeScore(me, score("book"), "4");
			r.put("status", 1);
		} else if (a.equals("info")) {
			r.put("info", mBackend.data("scorerule").get(0).get("info"));
		} else if (a.equals("share")) {
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("uid", me.mUid);
			s.put("time", now);
			mShares.add(s);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Store&a=index: the merchant's page as me sees it; counts it as a view.
	 */
	private void index(Backend.Person me, Map<String, String> m, Map<String, Object> r) throws Refusal {
		String sid = m.get("sid");
		mViews.put(sid, views(sid) + 1);
		r.put("type", Integer.parseInt(m.get("type")));
		r.put("name", m.get("name"));
		r.put("pic", pic(m));
		r.put("text", m.get("text"));
		r.put("info", m.get("info"));
		r.put("point", point(m));
		r.put("city", m.get("cid"));
		r.put("phone", m.get("phone"));
		r.put("address", m.get("address"));
		r.put("nearby", m.get("nearby"));
		r.put("opentime", m.get("opentime"));
		r.put("ad", m.get("ad"));
		r.put("sound", Backend.isEmpty(m.get("sound")) ? "" : "http://admin.example/art/" + m.get("sound") + ".wav");
		r.put("auth", "1".equals(m.get("auth")));
		r.put("card", "1".equals(m.get("card")));
		r.put("discount", !offers(sid).isEmpty());
		r.put("group", group(sid));
		r.put("star", star(sid));
		r.put("price", price(m));
		r.put("view", String.valueOf(views(sid)));
		int deals = 0;
		for (Map<String, Object> b : mBookings) {
			if (b.get("sid").equals(sid)) {
				deals++;
			}
		}
		r.put("deal", String.valueOf(deals));
		r.put("follownum", followers(sid).size());
		r.put("isfollow", followers(sid).containsKey(me.mUid));
		r.put("ismine", false);
		r.put("isbind", false);
		r.put("suid", "");
		// the reviews' averages and the latest review
		List<Map<String, Object>> reviews = reviews(sid);
		r.put("cnum", String.valueOf(reviews.size()));
		r.put("taste", average(reviews, "taste"));
		r.put("service", average(reviews, "service"));
		r.put("environment", average(reviews, "environment"));
		if (!reviews.isEmpty()) {
			Map<String, Object> c = reviews.get(reviews.size() - 1);
			Backend.Person u = mBackend.user((String) c.get("uid"));
			r.put("cname", name(u));
			r.put("cpic", pic(u));
			r.put("cprice", c.get("price"));
			r.put("cinfo", c.get("info"));
			r.put("ctime", c.get("time"));
			r.put("cstar", c.get("star"));
		}
		// the check-ins and the latest
		int signs = 0;
		Map<String, Object> lastSign = null;
		for (Map<String, Object> s : mSigns) {
			if (s.get("sid").equals(sid)) {
				signs++;
				lastSign = s;
			}
		}
		r.put("snum", String.valueOf(signs));
		r.put("online", lastSign == null ? 0L : lastSign.get("time"));
		if (lastSign != null) {
			Backend.Person u = mBackend.user((String) lastSign.get("uid"));
			r.put("sname", name(u));
			r.put("spic", pic(u));
			r.put("stime", lastSign.get("time"));
		}
		// the offers' summary: the first offer and how many there are
		List<Map<String, String>> offers = offers(sid);
		if (!offers.isEmpty()) {
			Map<String, String> d = offers.get(0);
			r.put("did", d.get("did"));
			r.put("dnum", String.valueOf(offers.size()));
			r.put("dpic", Backend.artUrl(d.get("pic")));
			r.put("dis_name", d.get("name"));
			r.put("dsale", d.get("sale"));
			r.put("dgroup", d.get("group"));
			r.put("dgroupsale", d.get("groupsale"));
			r.put("doriginal", d.get("original"));
		}
		// booking: the first room, with its price against the original
		List<Map<String, String>> rooms = rooms(sid);
		if (!rooms.isEmpty()) {
			r.put("dname", rooms.get(0).get("name"));
			r.put("dprice", rooms.get(0).get("price"));
			r.put("doriginal", rooms.get(0).get("original"));
		}
		List<String> recommend = new ArrayList<String>();
		List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		for (Album album : mAlbums.values()) {
			if (album.mSid.equals(sid)) {
				if (album.mRecommend) {
					recommend.add(album.mName);
				}
				boolean shown = false;
				for (Map<String, Object> pic : pics) {
					shown |= pic.get("storepictype").equals(Integer.parseInt(album.mSort));
				}
				if (!shown && pics.size() < 4) {
					pics.add(pic(last(album.mPhotos).get("thumb"), album.mName, Integer.parseInt(album.mSort)));
				}
			}
		}
		r.put("recommend", String.join("、", recommend));
		for (Map<String, Object> photo : mOtherPhotos) {
			if (photo.get("sid").equals(sid) && pics.size() < 4) {
				// the "other" page is the fourth where the type has three sorts, else the only one
				pics.add(pic(photo.get("thumb"), photo.get("name"), Integer.parseInt(m.get("type")) <= 4 ? 4 : 1));
				break;
			}
		}
		r.put("piclist", pics);
		List<Map<String, Object>> nearby = new ArrayList<Map<String, Object>>();
		for (Backend.Person u : near(m, me).keySet()) {
			if (nearby.size() < 4) {
				Map<String, Object> n = new LinkedHashMap<String, Object>();
				n.put("nuid", u.mUid);
				n.put("npic", pic(u));
				nearby.add(n);
			}
		}
		r.put("nearbylist", nearby);
	}

	/**
	 * Store&a=addcomment: a review (a reply when it names the review, cid).
	 */
	private void addComment(Backend.Person me, Map<String, String> m, Map<String, String> p, long now) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("id", String.valueOf(mNextId++));
		c.put("sid", m.get("sid"));
		c.put("uid", me.mUid);
		if (Backend.isEmpty(p.get("cid"))) {
			c.put("star", Float.parseFloat(p.get("star")));
			c.put("taste", Integer.parseInt(p.get("taste")));
			c.put("service", Integer.parseInt(p.get("service")));
			c.put("environment", Integer.parseInt(p.get("environment")));
			c.put("price", Backend.valueOf(p.get("price")));
			Backend.changeScore(me, score("comment"), "2");
		} else {
			c.put("cid", p.get("cid"));
		}
		c.put("info", Backend.valueOf(p.get("info")));
		c.put("time", now);
		mComments.add(c);
		mBackend.module(Dynamic.class).tell(me);
	}

	/**
	 * A {Comment} row of the stored comment c (a review, or a reply to one of the others).
	 */
	private Map<String, Object> comment(Map<String, Object> c, List<Map<String, Object>> others) throws Refusal {
		Backend.Person u = mBackend.user((String) c.get("uid"));
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("id", c.get("id"));
		item.put("uid", u.mUid);
		item.put("pic", pic(u));
		item.put("name", name(u));
		item.put("price", Backend.valueOf((String) c.get("price")));
		item.put("star", c.containsKey("star") ? c.get("star") : 0);
		item.put("info", c.get("info"));
		item.put("time", c.get("time"));
		for (Map<String, Object> replied : others) {
			if (replied.get("id").equals(c.get("cid"))) {
				item.put("cname", name(mBackend.user((String) replied.get("uid"))));
			}
		}
		return item;
	}

	/**
	 * A photo of an album or an "other" photo, uploaded by u (null: by the operators).
	 */
	Map<String, Object> photo(Backend.Person u, String name, String media, String pic, String video, float star) {
		Map<String, Object> photo = new LinkedHashMap<String, Object>();
		photo.put("id", String.valueOf(mNextId++));
		photo.put("uid", u == null ? null : u.mUid);
		photo.put("name", u == null ? name : name(u));
		photo.put("type", "2".equals(media) ? 2 : 1);
		photo.put("thumb", pic);
		photo.put("media", "2".equals(media) ? video : pic);
		photo.put("video", "2".equals(media) ? video : "");
		photo.put("star", star);
		photo.put("time", System.currentTimeMillis() / 1000);
		return photo;
	}

	/**
	 * Media&a=upload: u's photo or video of the merchant sid, into the album of that sort and name
	 * (made if the merchant has none), or among its other photos (sort 4).
	 */
	void upload(Backend.Person u, String sid, Map<String, String> p) throws Refusal {
		merchant(sid);
		float star = Backend.isEmpty(p.get("star")) ? 0 : Float.parseFloat(p.get("star"));
		Map<String, Object> photo = photo(u, null, p.get("media"), p.get("pic"), p.get("video"), star);
		if ("4".equals(p.get("sort"))) {
			photo.put("sid", sid);
			mOtherPhotos.add(photo);
		} else {
			Album album = null;
			for (Album a : mAlbums.values()) {
				if (a.mSid.equals(sid) && a.mSort.equals(p.get("sort")) && a.mName.equals(p.get("name"))) {
					album = a;
				}
			}
			if (album == null) {
				album = new Album(String.valueOf(mNextAid++), sid, p.get("sort"), p.get("name"), null, false);
				mAlbums.put(album.mAid, album);
			}
			if (!Backend.isEmpty(p.get("price"))) {
				album.mPrice = p.get("price");
			}
			album.mPhotos.add(photo);
			mBackend.module(Dynamic.class).tell(u, sid);
		}
		Backend.changeScore(u, score("upload"), "3");
	}

	/**
	 * The merchants me follows as rows of the users' lists ({MyFriend}: the sid, no uid, not bound
	 * to a user to chat with), with the time (s) of the follow.
	 */
	List<Map<String, Object>> followed(Backend.Person me) throws Refusal {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Map<String, Long>> e : mFollowers.entrySet()) {
			if (e.getValue().containsKey(me.mUid)) {
				Map<String, String> m = merchant(e.getKey());
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("sid", e.getKey());
				row.put("name", m.get("name"));
				row.put("pic", pic(m));
				row.put("sign", m.get("text"));
				row.put("distance", Backend.distance(me.mPoint, point(m)));
				row.put("isStore", true);
				row.put("isbind", false);
				row.put("time", e.getValue().get(me.mUid));
				list.add(row);
			}
		}
		return list;
	}

	/**
	 * The merchant's album names of the sort, for Media&a=getname.
	 */
	List<String> albumNames(String sid, String sort) {
		List<String> names = new ArrayList<String>();
		for (Album album : mAlbums.values()) {
			if (album.mSid.equals(sid) && album.mSort.equals(sort)) {
				names.add(album.mName);
			}
		}
		return names;
	}

	/**
	 * The photo of that id, of an album or not, or null.
	 */
	Map<String, Object> findPhoto(String pid) {
		for (Album album : mAlbums.values()) {
			for (Map<String, Object> photo : album.mPhotos) {
				if (photo.get("id").equals(pid)) {
					return photo;
				}
			}
		}
		for (Map<String, Object> photo : mOtherPhotos) {
			if (photo.get("id").equals(pid)) {
				return photo;
			}
		}
		return null;
	}

	/**
	 * The merchants: the data file's rows, then the contributed entries passed (Addstore).
	 */
	List<Map<String, String>> merchants() {
		List<Map<String, String>> merchants = new ArrayList<Map<String, String>>(mBackend.data("merchant"));
		merchants.addAll(mBackend.module(Addstore.class).merchants());
		return merchants;
	}

	/**
	 * The row of the merchant sid.
	 */
	Map<String, String> merchant(String sid) throws Refusal {
		for (Map<String, String> m : merchants()) {
			if (m.get("sid").equals(sid)) {
				return m;
			}
		}
		throw new Refusal("no such merchant");
	}

	/**
	 * The merchant as a row of the Find lists ({FMMerchant} and {FMCharts} keys), the distance
	 * from point.
	 */
	Map<String, Object> listItem(Map<String, String> m, String point) {
		String sid = m.get("sid");
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("sid", sid);
		item.put("name", m.get("name"));
		item.put("pic", pic(m));
		item.put("auth", "1".equals(m.get("auth")) ? 1 : 0);
		item.put("discount", offers(sid).isEmpty() ? 0 : 1);
		item.put("group", group(sid) ? 1 : 0);
		item.put("card", "1".equals(m.get("card")) ? 1 : 0);
		item.put("star", star(sid));
		item.put("sclass", "1".equals(m.get("type")) ? 1 : 2);
		item.put("price", price(m));
		item.put("area", area(m.get("aid")));
		item.put("type", category(m.get("tid")));
		item.put("distance", String.valueOf(Backend.distance(point, point(m))));
		String[] ll = point(m).split(",");
		item.put("lat", Double.parseDouble(ll[0]));
		item.put("lng", Double.parseDouble(ll[1]));
		return item;
	}

	/**
	 * The merchant's picture: the data file names a placeholder, a passed entry has its photo's URL.
	 */
	static String pic(Map<String, String> m) {
		return m.get("pic").startsWith("http:") ? m.get("pic") : Backend.artUrl(m.get("pic"));
	}

	static String point(Map<String, String> m) {
		return m.get("lat") + "," + m.get("lng");
	}

	Map<String, Long> followers(String sid) {
		Map<String, Long> followers = mFollowers.get(sid);
		if (followers == null) {
			followers = new LinkedHashMap<String, Long>();
			mFollowers.put(sid, followers);
		}
		return followers;
	}

	int views(String sid) {
		Integer views = mViews.get(sid);
		return views == null ? 0 : views;
	}

	/**
	 * The average star (0-10) of the merchant's reviews; 0 when it has none.
	 */
	double star(String sid) {
		List<Map<String, Object>> reviews = reviews(sid);
		double sum = 0;
		for (Map<String, Object> c : reviews) {
			sum += (Float) c.get("star");
		}
		return reviews.isEmpty() ? 0 : sum / reviews.size();
	}

	/**
	 * The merchant's reviews (not the replies).
	 */
	List<Map<String, Object>> reviews(String sid) {
		List<Map<String, Object>> reviews = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : mComments) {
			if (c.get("sid").equals(sid) && !c.containsKey("cid")) {
				reviews.add(c);
			}
		}
		return reviews;
	}

	/**
	 * The merchant's offers from the data file (the Discount module's own screens show them).
	 */
	List<Map<String, String>> offers(String sid) {
		return mBackend.rows("offer", "sid", sid);
	}

	private boolean group(String sid) {
		for (Map<String, String> d : offers(sid)) {
			if (!Backend.isEmpty(d.get("group")) && !"0".equals(d.get("group"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The price per person: the reviews' average, else the data file's.
	 */
	private String price(Map<String, String> m) {
		int sum = 0, n = 0;
		for (Map<String, Object> c : reviews(m.get("sid"))) {
			if (((String) c.get("price")).matches("\\d+")) {
				sum += Integer.parseInt((String) c.get("price"));
				n++;
			}
		}
		return n == 0 ? m.get("price") : String.valueOf(sum / n);
	}

	private List<Map<String, String>> rooms(String sid) {
		return mBackend.rows("room", "sid", sid);
	}

	/**
	 * The merchant's room tid, or its first when tid is empty.
	 */
	private Map<String, String> room(String sid, String tid) throws Refusal {
		for (Map<String, String> room : rooms(sid)) {
			if (Backend.isEmpty(tid) || room.get("tid").equals(tid)) {
				return room;
			}
		}
		throw new Refusal("no such room");
	}

	String category(String tid) {
		Map<String, String> c = mBackend.row("category", "tid", tid);
		return c == null ? "" : c.get("type");
	}

	String area(String aid) {
		Map<String, String> row = mBackend.row("area", "aid", aid);
		return row == null ? "" : row.get("area");
	}

	/**
	 * The points the data file gives for the action.
	 */
	int score(String action) {
		Map<String, String> row = mBackend.row("store_score", "action", action);
		return row == null ? 0 : Integer.parseInt(row.get("score"));
	}

	private Album album(Map<String, String> p) throws Refusal {
		Album album = mAlbums.get(p.get("aid"));
		if (album == null || !album.mSid.equals(p.get("sid"))) {
			throw new Refusal("no such album");
		}
		return album;
	}

	/**
	 * The albums of the same name, at this merchant and others.
	 */
	private List<Album> related(Album album) {
		List<Album> related = new ArrayList<Album>();
		for (Album other : mAlbums.values()) {
			if (other.mName.equals(album.mName)) {
				related.add(other);
			}
		}
		return related;
	}

	/**
	 * An album's star: the average of its photos' and its comments' stars (those given).
	 */
	private float star(Album album) {
		float sum = 0;
		int n = 0;
		List<Map<String, Object>> rated = new ArrayList<Map<String, Object>>(album.mPhotos);
		rated.addAll(album.mComments);
		for (Map<String, Object> x : rated) {
			Float star = (Float) x.get("star");
			if (star != null && star > 0) {
				sum += star;
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	/**
	 * An album as a tile of the photo lists ({MPhoto}): its latest photo.
	 */
	private Map<String, Object> tile(Album album) {
		Map<String, Object> photo = last(album.mPhotos);
		Map<String, Object> tile = new LinkedHashMap<String, Object>();
		tile.put("aid", album.mAid);
		tile.put("name", album.mName);
		tile.put("pic", photo.get("thumb"));
		tile.put("thumb", photo.get("thumb"));
		tile.put("media", photo.get("media"));
		tile.put("star", star(album));
		tile.put("like", String.valueOf(album.mLikes.size()));
		tile.put("type", photo.get("type"));
		tile.put("video", photo.get("video"));
		return tile;
	}

	/**
	 * The users who last sent a point within NEAR of the merchant, but me, the nearest first, with
	 * their distance.
	 */
	private Map<Backend.Person, Long> near(Map<String, String> m, Backend.Person me) {
		final Map<Backend.Person, Long> near = new HashMap<Backend.Person, Long>();
		for (Backend.Person u : mBackend.users()) {
			if (u != me && u.mPoint != null && Backend.distance(u.mPoint, point(m)) <= NEAR) {
				near.put(u, Backend.distance(u.mPoint, point(m)));
			}
		}
		List<Backend.Person> people = new ArrayList<Backend.Person>(near.keySet());
		Collections.sort(people, new Comparator<Backend.Person>() {
			@Override
			public int compare(Backend.Person a, Backend.Person b) {
				return Long.compare(near.get(a), near.get(b));
			}
		});
		Map<Backend.Person, Long> sorted = new LinkedHashMap<Backend.Person, Long>();
		for (Backend.Person u : people) {
			sorted.put(u, near.get(u));
		}
		return sorted;
	}

	/**
	 * {MerchantItem} rows of the users (by uid, with the time of what they did, the latest last)
	 * the latest first; or of the people with their distance from point.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> items(Map<?, Long> users, String point) throws Refusal {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map.Entry<?, Long> e : users.entrySet()) {
			Backend.Person u = e.getKey() instanceof Backend.Person ? (Backend.Person) e.getKey() : mBackend.user((String) e.getKey());
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("uid", u.mUid);
			item.put("name", name(u));
			item.put("pic", pic(u));
			item.put("sex", Backend.valueOf((String) u.mProfile.get("sex")));
			Object birthday = u.mProfile.get("birthday");
			item.put("age", birthday == null ? "" : String.valueOf(Backend.age((Long) birthday)));
			item.put("sign", Backend.valueOf((String) u.mProfile.get("sign")));
			item.put("online", mBackend.online(u));
			if (point == null) {
				item.put("time", e.getValue());
				items.add(0, item);
			} else {
				item.put("distance", e.getValue());
				items.add(item);
			}
		}
		return items;
	}

	private static String name(Backend.Person u) {
		return Backend.valueOf((String) u.mProfile.get("name"));
	}

	private static String pic(Backend.Person u) {
		return Backend.valueOf((String) u.mProfile.get("avatar"));
	}

	private static Map<String, Object> pic(Object url, Object name, int type) {
		Map<String, Object> pic = new LinkedHashMap<String, Object>();
		pic.put("storepic", url);
		pic.put("storepicname", name);
		pic.put("storepictype", type);
		return pic;
	}

	private static String average(List<Map<String, Object>> reviews, String key) {
		if (reviews.isEmpty()) {
			return "";
		}
		int sum = 0;
		for (Map<String, Object> c : reviews) {
			sum += (Integer) c.get(key);
		}
		return String.valueOf(Math.round(sum * 10f / reviews.size()) / 10f);
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}
}
