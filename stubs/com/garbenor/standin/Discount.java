// Backend stand-in, module Discount: the merchants' offers (from the data file, [offer] and
// [offer_detail]) found by place, category, distance or the merchants followed; an offer's page and
// its booking; group purchases of an offer: made by one user, applied to by others, approved,
// kicked, left or dissolved, and their seats booked; each group's chat room (module Group's),
// entered and left by its members. What users did is kept here, in fields other modules read
// (History, User, Dynamic).
package com.garbenor.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Discount extends Module {

	/**
	 * Group purchases, oldest first: gid, did, sid, uid (the creator), gname, info, time (s), status
	 * (1 open, 2 done: its seats booked), members (uid to "1" in the group, the creator too, or "2"
	 * waiting for the creator's approval), forms (uid to what the member applied with: people,
	 * name, phone, time).
	 */
	final List<Map<String, Object>> mGroups = new ArrayList<Map<String, Object>>();
	/** Offers and group seats booked: orderid, did, gid (empty for an offer alone), sid, tid, uid, time (booked for, s), people, name, phone, info, made (s). */
	final List<Map<String, Object>> mBookings = new ArrayList<Map<String, Object>>();
	/** How often each offer's page was opened, by did. */
	private final Map<String, Integer> mViews = new HashMap<String, Integer>();
	/** The offers' days count from here. */
	private final long mStart = System.currentTimeMillis() / 1000;
	private int mNextGid = 1;
	private int mNextOrder = 1;

	Discount(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		Store store = mBackend.module(Store.class);
		long now = System.currentTimeMillis() / 1000;
		if (a.equals("findfollow") || a.equals("findnearby") || a.equals("findcity")) {
			// the open offers of the merchants me follows, near me, or in the city
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> d : mBackend.data("offer")) {
				Map<String, String> m = store.merchant(d.get("sid"));
				if (isOpen(d) && found(a, m, p, me, store)) {
					list.add(item(d, m, me));
				}
			}
			Collections.sort(list, order(p.get("order"), "7", store));
			Backend.page(list, p, r);
		} else if (a.equals("discount")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> d : store.offers(p.get("sid"))) {
				list.add(item(d, store.merchant(d.get("sid")), me));
			}
			Backend.page(list, p, r);
		} else if (a.equals("index")) {
			Map<String, String> d = offer(p.get("did"));
			Map<String, String> m = store.merchant(d.get("sid"));
			mViews.put(d.get("did"), views(d.get("did")) + 1);
			r.put("pic", Backend.artUrl(d.get("pic")));
			r.put("type", isGroupBuy(d) ? 1 : 2);
			r.put("status", isOpen(d));
			r.put("view", String.valueOf(views(d.get("did"))));
			r.put("name", d.get("name"));
			r.put("original", d.get("original"));
			r.put("price", d.get("price"));
			r.put("deal", d.get("sale"));
			r.put("endtime", new SimpleDateFormat("yyyy/MM/dd").format(new Date(end(d) * 1000)));
			r.put("dealnum", String.valueOf(ofOffer(mBookings, d.get("did")).size()));
			r.put("isgroup", isGroupBuy(d));
			r.put("groupnum", d.get("group"));
			r.put("group", d.get("groupsale"));
			int people = 0;
			for (Map<String, Object> g : ofOffer(mGroups, d.get("did"))) {
				people += people(g);
			}
			r.put("grouppeople", String.valueOf(people));
			r.put("sid", m.get("sid"));
			r.put("sname", m.get("name"));
			r.put("phone", m.get("phone"));
			r.put("info", detail(d).get("info"));
			r.put("address", m.get("address"));
		} else if (a.equals("book")) {
			// what a booking of the offer (or the group's seats) takes: the merchant's first room
			Map<String, String> d = offer(p.get("did"));
			Map<String, String> m = store.merchant(d.get("sid"));
			Map<String, String> room = mBackend.row("room", "sid", m.get("sid"));
			r.put("store", m.get("name"));
			r.put("discount", d.get("name"));
			r.put("score", String.valueOf(score()));
			r.put("people", Backend.isEmpty(p.get("gid")) ? "" : String.valueOf(people(group(p.get("gid")))));
			r.put("type", room == null ? 1 : Integer.parseInt(room.get("type")));
			r.put("tid", room == null ? "" : room.get("tid"));
			r.put("room", room == null ? "" : room.get("name"));
			r.put("list", new ArrayList<Object>());
		} else if (a.equals("addbook")) {
			// status 2: the offer ended or the group is gone; a group's seats are its creator's to book
			Map<String, String> d = offer(p.get("did"));
			Map<String, Object> g = Backend.isEmpty(p.get("gid")) ? null : find(p.get("gid"));
			if (!isOpen(d) || !Backend.isEmpty(p.get("gid")) && g == null) {
				r.put("status", 2);
				return true;
			}
			if (g != null && (!me.mUid.equals(g.get("uid")) || !Integer.valueOf(1).equals(g.get("status")))) {
				throw new Refusal("only the group's creator books its seats, once");
			}
			Map<String, Object> b = new LinkedHashMap<String, Object>();
			b.put("orderid", "D" + (mNextOrder++));
			b.put("did", d.get("did"));
			b.put("gid", g == null ? "" : g.get("gid"));
			b.put("sid", d.get("sid"));
			b.put("tid", Backend.valueOf(p.get("tid")));
			b.put("uid", me.mUid);
			b.put("time", Long.parseLong(p.get("time")));
			b.put("people", p.get("people"));
			b.put("name", p.get("name"));
			b.put("phone", p.get("phone"));
			b.put("info", Backend.valueOf(p.get("info")));
			b.put("made", now);
			mBookings.add(b);
			if (g != null) {
				g.put("status", 2);
			}
			Backend.changeScore(me, score(), "4");
			r.put("status", 1);
		} else if (a.equals("groupplaza")) {
			// the open groups at the city's merchants
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : mGroups) {
				Map<String, String> m = store.merchant((String) g.get("sid"));
				if (Integer.valueOf(1).equals(g.get("status")) && isOpen(offer((String) g.get("did"))) && found("findcity", m, p, me, store)) {
					Map<String, String> d = offer((String) g.get("did"));
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("gid", g.get("gid"));
					item.put("pic", Backend.artUrl(d.get("pic")));
					item.put("gname", g.get("gname"));
					item.put("name", name(mBackend.user((String) g.get("uid"))));
					item.put("group", d.get("groupsale"));
					item.put("people", String.valueOf(people(g)));
					item.put("distance", String.valueOf(Backend.distance(me.mPoint, Store.point(m))));
					item.put("card", "1".equals(m.get("card")) ? 1 : 0);
					list.add(item);
				}
			}
			Collections.sort(list, plazaOrder(p.get("order")));
			Backend.page(list, p, r);
		} else if (a.equals("grouplist")) {
			// the offer's groups, the latest first
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : ofOffer(mGroups, offer(p.get("did")).get("did"))) {
				list.add(0, makeGroup(g, me));
			}
			Backend.page(list, p, r);
		} else if (a.equals("group")) {
			Map<String, Object> g = group(p.get("gid"));
			Map<String, String> d = offer((String) g.get("did"));
			Map<String, String> m = store.merchant(d.get("sid"));
			Backend.Person leader = mBackend.user((String) g.get("uid"));
			r.put("did", d.get("did"));
			r.put("dpic", Backend.artUrl(d.get("pic")));
			r.put("dname", d.get("name"));
			r.put("ddeal", d.get("sale"));
			r.put("ddealnum", String.valueOf(ofOffer(mBookings, d.get("did")).size()));
			r.put("dgroup", d.get("groupsale"));
			r.put("dgroupnum", Integer.parseInt(d.get("group")));
			r.put("gname", g.get("gname"));
			r.put("name", name(leader));
			r.put("distance", Backend.distance(me.mPoint, Store.point(m)));
			r.put("gpeople", String.valueOf(people(g)));
			r.put("gtime", g.get("time"));
			r.put("ginfo", g.get("info"));
			r.put("wait", String.valueOf(members(g, "2").size()));
			r.put("ismine", ismine(g, me));
			r.put("status", status(g));
			r.put("isdeal", people(g) >= Integer.parseInt(d.get("group")) ? 1 : 0);
			r.put("gphone", m.get("phone"));
			r.put("phone", forms(g).get(leader.mUid).get("phone"));
			r.put("address", m.get("address"));
		} else if (a.equals("grouppeople")) {
			// the members; the creator also sees who waits, and each one's state
			Map<String, Object> g = group(p.get("gid"));
			boolean creator = me.mUid.equals(g.get("uid"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, String> e : members(g).entrySet()) {
				if (creator || "1".equals(e.getValue())) {
					Backend.Person u = mBackend.user(e.getKey());
					Map<String, Object> form = forms(g).get(u.mUid);
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("uid", u.mUid);
					item.put("pic", Backend.valueOf((String) u.mProfile.get("avatar")));
					item.put("name", name(u));
					item.put("people", form.get("people"));
					item.put("time", form.get("time"));
					item.put("status", creator ? e.getValue() : "");
					Object birthday = u.mProfile.get("birthday");
					item.put("age", birthday == null ? "" : String.valueOf(Backend.age((Long) birthday)));
					item.put("sex", Backend.valueOf((String) u.mProfile.get("sex")));
					item.put("distance", Backend.distance(me.mPoint, u.mPoint));
					item.put("sign", Backend.valueOf((String) u.mProfile.get("sign")));
					item.put("online", mBackend.online(u));
					list.add(item);
				}
			}
			Backend.page(list, p, r);
		} else if (a.equals("addgroup")) {
			Map<String, String> d = offer(p.get("did"));
			if (!isGroupBuy(d) || !isOpen(d)) {
				throw new Refusal("this offer makes no groups now");
			}
			if (Backend.isEmpty(p.get("gname"))) {
				throw new Refusal("a group needs a name");
			}
			Map<String, Object> g = new LinkedHashMap<String, Object>();
			g.put("gid", String.valueOf(mNextGid++));
			g.put("did", d.get("did"));
			g.put("sid", d.get("sid"));
			g.put("uid", me.mUid);
			g.put("gname", p.get("gname"));
			g.put("info", Backend.valueOf(p.get("info")));
			g.put("time", now);
			g.put("status", 1);
			g.put("members", new LinkedHashMap<String, String>());
			g.put("forms", new LinkedHashMap<String, Map<String, Object>>());
			apply(g, me, p, "1", now);
			mGroups.add(g);
			mBackend.module(Group.class).open((String) g.get("gid"), p.get("gname"), Backend.artUrl(d.get("pic")), me.mUid,
					Store.point(store.merchant(d.get("sid"))));
			mBackend.module(Dynamic.class).tell(me);
			r.put("gid", g.get("gid"));
		} else if (a.equals("joingroup")) {
			Map<String, Object> g = group(p.get("gid"));
			if (status(g) != 1) {
				throw new Refusal("this group takes no one now");
			}
			if (members(g).containsKey(me.mUid)) {
				throw new Refusal("you are in this group already");
			}
			apply(g, me, p, "2", now);
		} else if (a.equals("examine") || a.equals("kickout")) {
			// the creator's: approve one who waits, or send a member away
			Map<String, Object> g = group(p.get("gid"));
			String state = members(g).get(p.get("uid"));
			if (!me.mUid.equals(g.get("uid")) || state == null || me.mUid.equals(p.get("uid"))
					|| a.equals("examine") && !"2".equals(state)) {
				throw new Refusal("not yours to do");
			}
			if (a.equals("examine")) {
				members(g).put(p.get("uid"), "1");
				mBackend.module(Dynamic.class).tell(mBackend.user(p.get("uid")));
			} else {
				members(g).remove(p.get("uid"));
				forms(g).remove(p.get("uid"));
				Group rooms = mBackend.module(Group.class);
				rooms.leave(rooms.room(p.get("gid")), mBackend.user(p.get("uid")), true);
			}
		} else if (a.equals("logoutgroup")) {
			// the creator dissolves the group, a member leaves it
			Map<String, Object> g = group(p.get("gid"));
			Group rooms = mBackend.module(Group.class);
			if (me.mUid.equals(g.get("uid"))) {
				mGroups.remove(g);
				rooms.mGroups.remove(rooms.room(p.get("gid")));
			} else if ("1".equals(members(g).get(me.mUid))) {
				members(g).remove(me.mUid);
				forms(g).remove(me.mUid);
				rooms.leave(rooms.room(p.get("gid")), me, false);
			} else {
				throw new Refusal("you are not in this group");
			}
		} else if (a.equals("cancelgroup")) {
			// one who waits takes the application back
			Map<String, Object> g = group(p.get("gid"));
			if (!"2".equals(members(g).get(me.mUid))) {
				throw new Refusal("you have not applied to this group");
			}
			members(g).remove(me.mUid);
			forms(g).remove(me.mUid);
		} else if (a.equals("joinchat")) {
			// a member enters the group's chat room (status 2: the group is gone)
			Map<String, Object> g = find(p.get("gid"));
			Group rooms = mBackend.module(Group.class);
			if (g == null) {
				r.put("status", 2);
			} else if ("1".equals(members(g).get(me.mUid))) {
				rooms.enter(rooms.room(p.get("gid")), me);
				r.put("status", 1);
			} else {
				throw new Refusal("you are not in this group");
			}
		} else if (a.equals("exitchat")) {
			// one leaves the group's chat room, staying in the group (status 2: the group is gone)
			Map<String, Object> g = find(p.get("gid"));
			Group rooms = mBackend.module(Group.class);
			if (g != null) {
				rooms.leave(rooms.room(p.get("gid")), me, false);
			}
			r.put("status", g == null ? 2 : 1);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The group gid, or null if there is none (dissolved).
	 */
	Map<String, Object> find(String gid) {
		for (Map<String, Object> g : mGroups) {
			if (g.get("gid").equals(gid)) {
				return g;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> members(Map<String, Object> g) {
		return (Map<String, String>) g.get("members");
	}

	/**
	 * The groups u made, is in or applied to, the latest first, as {MakeGroup} rows that me sees
	 * (User&a=grouplist).
	 */
	List<Map<String, Object>> groupsOf(Backend.Person u, Backend.Person me) throws Refusal {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : mGroups) {
			if (members(g).containsKey(u.mUid)) {
				list.add(0, makeGroup(g, me));
			}
		}
		return list;
	}

	/**
	 * The data file's row of the offer did.
	 */
	Map<String, String> offer(String did) throws Refusal {
		Map<String, String> d = mBackend.row("offer", "did", did);
		if (d == null) {
			throw new Refusal("no such offer");
		}
		return d;
	}

	private Map<String, Object> group(String gid) throws Refusal {
		Map<String, Object> g = find(gid);
		if (g == null) {
			throw new Refusal("this group no longer exists");
		}
		return g;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Map<String, Object>> forms(Map<String, Object> g) {
		return (Map<String, Map<String, Object>>) g.get("forms");
	}

	/**
	 * me joins the group (state "1", its creator) or waits for approval ("2") with the form sent.
	 */
	private static void apply(Map<String, Object> g, Backend.Person me, Map<String, String> p, String state, long now) {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("people", p.get("people"));
		form.put("name", p.get("name"));
		form.put("phone", p.get("phone"));
		form.put("time", now);
		members(g).put(me.mUid, state);
		forms(g).put(me.mUid, form);
	}

	/**
	 * The uids of the group's members in the state.
	 */
	private static List<String> members(Map<String, Object> g, String state) {
		List<String> uids = new ArrayList<String>();
		for (Map.Entry<String, String> e : members(g).entrySet()) {
			if (e.getValue().equals(state)) {
				uids.add(e.getKey());
			}
		}
		return uids;
	}

	/**
	 * How many people the group's members bring.
	 */
	private static int people(Map<String, Object> g) {
		int people = 0;
		for (String uid : members(g, "1")) {
			people += Integer.parseInt((String) forms(g).get(uid).get("people"));
		}
		return people;
	}

	/**
	 * 1 open, 2 done, 3 timed out (its offer ended).
	 */
	private int status(Map<String, Object> g) throws Refusal {
		return isOpen(offer((String) g.get("did"))) ? (Integer) g.get("status") : 3;
	}

	/**
	 * What me is to the group: 1 its creator, 2 a member, 4 waiting, 3 one who may apply, 0 none.
	 */
	private int ismine(Map<String, Object> g, Backend.Person me) throws Refusal {
		String state = members(g).get(me.mUid);
		if (me.mUid.equals(g.get("uid"))) {
			return 1;
		}
		return "1".equals(state) ? 2 : "2".equals(state) ? 4 : status(g) == 1 ? 3 : 0;
	}

	/**
	 * A group as a {MakeGroup} row that me sees.
	 */
	private Map<String, Object> makeGroup(Map<String, Object> g, Backend.Person me) throws Refusal {
		Map<String, String> m = mBackend.module(Store.class).merchant((String) g.get("sid"));
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("gid", g.get("gid"));
		item.put("did", g.get("did"));
		item.put("time", g.get("time"));
		item.put("gname", g.get("gname"));
		item.put("status", status(g));
		item.put("info", g.get("info"));
		item.put("people", String.valueOf(people(g)));
		item.put("name", name(mBackend.user((String) g.get("uid"))));
		item.put("ismine", ismine(g, me));
		item.put("address", m.get("address"));
		item.put("phone", m.get("phone"));
		item.put("sname", m.get("name"));
		return item;
	}

	/**
	 * The offer as a row of the offer lists ({Preferential}), its distance from me.
	 */
	private Map<String, Object> item(Map<String, String> d, Map<String, String> m, Backend.Person me) throws Refusal {
		int done = 0, open = 0;
		for (Map<String, Object> g : ofOffer(mGroups, d.get("did"))) {
			if (status(g) == 2) {
				done++;
			} else if (status(g) == 1) {
				open++;
			}
		}
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("did", d.get("did"));
		item.put("name", d.get("name"));
		item.put("pic", Backend.artUrl(d.get("pic")));
		item.put("deal", d.get("sale"));
		item.put("original", d.get("original"));
		item.put("price", d.get("price"));
		item.put("dealnum", String.valueOf(ofOffer(mBookings, d.get("did")).size()));
		item.put("isgroup", isGroupBuy(d));
		item.put("group", Backend.valueOf(d.get("groupsale")));
		item.put("groupdeal", String.valueOf(done));
		item.put("groupwait", String.valueOf(open));
		item.put("distance", String.valueOf(Backend.distance(me.mPoint, Store.point(m))));
		item.put("card", "1".equals(m.get("card")) ? 1 : 0);
		return item;
	}

	/**
	 * Whether the merchant m is one the finding action a looks for: followed by me (findfollow) or
	 * within the distance of me's last point (findnearby), in the city and district (aid, "0" any;
	 * not findnearby), of the type and category (sort; "0" any).
	 */
	private static boolean found(String a, Map<String, String> m, Map<String, String> p, Backend.Person me, Store store) {
		if (a.equals("findfollow") && !store.followers(m.get("sid")).containsKey(me.mUid)) {
			return false;
		}
		if (a.equals("findnearby")) {
			if (!any(p.get("distance")) && Backend.distance(me.mPoint, Store.point(m)) > Long.parseLong(p.get("distance"))) {
				return false;
			}
		} else if (!any(p.get("city")) && !p.get("city").equals(m.get("cid")) || !any(p.get("aid")) && !p.get("aid").equals(m.get("aid"))) {
			return false;
		}
		return (any(p.get("type")) || p.get("type").equals(m.get("type"))) && (any(p.get("sort")) || p.get("sort").equals(m.get("tid")));
	}

	/** An empty filter, or "0": any. */
	private static boolean any(String filter) {
		return Backend.isEmpty(filter) || "0".equals(filter);
	}

	/**
	 * The offer lists' orders: 1 the merchants with a bargain card first, 2 group buys first, 3 the
	 * best discount, 4 price low to high, 5 high to low, 6 distance, 7 (or none) the newest offers;
	 * the nearest first among equals.
	 */
	private static Comparator<Map<String, Object>> order(String sent, final String otherwise, final Store store) {
		final String order = any(sent) ? otherwise : sent;
		return new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				int c = 0;
				if ("1".equals(order)) {
					c = Integer.compare((Integer) y.get("card"), (Integer) x.get("card"));
				} else if ("2".equals(order)) {
					c = Boolean.compare((Boolean) y.get("isgroup"), (Boolean) x.get("isgroup"));
				} else if ("3".equals(order)) {
					c = Double.compare(Double.parseDouble((String) x.get("deal")), Double.parseDouble((String) y.get("deal")));
				} else if ("4".equals(order) || "5".equals(order)) {
					c = Double.compare(Double.parseDouble((String) x.get("price")), Double.parseDouble((String) y.get("price")));
					if ("5".equals(order)) {
						c = -c;
					}
				} else if ("7".equals(order)) {
					c = Integer.compare(Integer.parseInt((String) y.get("did")), Integer.parseInt((String) x.get("did")));
				}
				return c != 0 ? c : Long.compare(Long.parseLong((String) x.get("distance")), Long.parseLong((String) y.get("distance")));
			}
		};
	}

	/**
	 * The group plaza's orders: 1 the merchants with a bargain card first, 2 distance, 3 the best
	 * group discount, 4 the most people, 5 (or none) the newest groups.
	 */
	private static Comparator<Map<String, Object>> plazaOrder(String sent) {
		final String order = any(sent) ? "5" : sent;
		return new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				int c = 0;
				if ("1".equals(order)) {
					c = Integer.compare((Integer) y.get("card"), (Integer) x.get("card"));
				} else if ("3".equals(order)) {
					c = Double.compare(Double.parseDouble((String) x.get("group")), Double.parseDouble((String) y.get("group")));
				} else if ("4".equals(order)) {
					c = Integer.compare(Integer.parseInt((String) y.get("people")), Integer.parseInt((String) x.get("people")));
				} else if ("5".equals(order)) {
					c = Integer.compare(Integer.parseInt((String) y.get("gid")), Integer.parseInt((String) x.get("gid")));
				}
				return c != 0 ? c : Long.compare(Long.parseLong((String) x.get("distance")), Long.parseLong((String) y.get("distance")));
			}
		};
	}

	/**
	 * The rows of mGroups or mBookings that belong to the offer, oldest first.
	 */
	private static List<Map<String, Object>> ofOffer(List<Map<String, Object>> rows, String did) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			if (row.get("did").equals(did)) {
				found.add(row);
			}
		}
		return found;
	}

	private Map<String, String> detail(Map<String, String> d) throws Refusal {
		Map<String, String> row = mBackend.row("offer_detail", "did", d.get("did"));
		if (row == null) {
			throw new Refusal("no such offer");
		}
		return row;
	}

	/**
	 * When the offer ends (s).
	 */
	private long end(Map<String, String> d) throws Refusal {
		return mStart + Long.parseLong(detail(d).get("days")) * 86400;
	}

	private boolean isOpen(Map<String, String> d) throws Refusal {
		return end(d) >= System.currentTimeMillis() / 1000;
	}

	private static boolean isGroupBuy(Map<String, String> d) {
		return !any(d.get("group"));
	}

	private int views(String did) {
		Integer views = mViews.get(did);
		return views == null ? 0 : views;
	}

	/**
	 * The points a booking earns (the data file's, as Store's bookings).
	 */
	private int score() {
		return mBackend.module(Store.class).score("book");
	}

	private static String name(Backend.Person u) {
		return Backend.valueOf((String) u.mProfile.get("name"));
	}
}
