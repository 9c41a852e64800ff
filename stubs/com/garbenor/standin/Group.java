// Backend stand-in, module Group: the group chat rooms, found by number or name, and their admins.
// A room is made with its group purchase (module Discount): it goes into mGroups then, and its
// people are the group's members who entered it (Discount&a=joinchat). Its owner is the group's
// creator; a member entering it for the first time while it has no other admin becomes one. The
// room's notices reach its people over IM from the room's address, as the app reads them (kind,
// name): an admin made or removed, to all in it; a member kicked out of the group, to him.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Group extends Module {

	/**
	 * The rooms, oldest first: gid (its group purchase's), gname, gpic, uid (the founder, its owner),
	 * point ("lat,lng"), people (uids of the members in the room), admins (uids, the owner first).
	 */
	final List<Map<String, Object>> mGroups = new ArrayList<Map<String, Object>>();

	Group(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		if (a.equals("searchgroup")) {
			// The rooms whose number is the one sent, or whose name holds the name sent.
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : mGroups) {
				if (g.get("gid").equals(p.get("number"))
						|| !Backend.isEmpty(p.get("name")) && ((String) g.get("gname")).contains(p.get("name"))) {
					Backend.Person founder = mBackend.user((String) g.get("uid"));
					List<?> people = (List<?>) g.get("people");
					Map<String, Object> group = new LinkedHashMap<String, Object>();
					group.put("gid", g.get("gid"));
					group.put("gname", g.get("gname"));
					group.put("gpic", g.get("gpic"));
					group.put("distance", Backend.distance(me.mPoint, (String) g.get("point")));
					group.put("people", String.valueOf(people.size()));
					group.put("pic", Backend.valueOf((String) founder.mProfile.get("avatar")));
					group.put("uid", founder.mUid);
					found.add(group);
				}
			}
			Backend.pageByNum(found, p, r);
		} else if (a.equals("adminlist")) {
			// the owner first
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> g = room(p.get("gid"));
			for (String uid : g == null ? new ArrayList<String>() : admins(g)) {
				Map<String, Object> admin = new LinkedHashMap<String, Object>();
				admin.put("uid", uid);
				list.add(admin);
			}
			r.put("data", list);
		} else if (a.equals("admindown")) {
			// the owner's: status 2 uid is not in the room, 3 not an admin, 4 me is not the owner
			Map<String, Object> g = room(p.get("gid"));
			if (g == null) {
				throw new Refusal("this group no longer exists");
			}
			String uid = p.get("uid");
			int status = !people(g).contains(uid) ? 2 : !admins(g).contains(uid) ? 3 : !me.mUid.equals(g.get("uid")) ? 4 : 1;
			if (status == 1) {
				admins(g).remove(uid);
				tell(g, "deladmin", mBackend.user(uid), people(g));
			}
			r.put("status", status);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Makes the room of the group purchase gid that uid founded.
	 */
	void open(String gid, String gname, String gpic, String uid, String point) {
		Map<String, Object> g = new LinkedHashMap<String, Object>();
		g.put("gid", gid);
		g.put("gname", gname);
		g.put("gpic", gpic);
		g.put("uid", uid);
		g.put("point", point);
		g.put("people", new ArrayList<String>());
		List<String> admins = new ArrayList<String>();
		admins.add(uid);
		g.put("admins", admins);
		mGroups.add(g);
	}

	/**
	 * The room gid, or null if there is none.
	 */
	Map<String, Object> room(String gid) {
		for (Map<String, Object> g : mGroups) {
			if (g.get("gid").equals(gid)) {
				return g;
			}
		}
		return null;
	}

	/**
	 * u enters the room (again); the first time, while it has no admin but its owner, u is made one.
	 */
	void enter(Map<String, Object> g, Backend.Person u) {
		if (!people(g).contains(u.mUid)) {
			people(g).add(u.mUid);
			if (admins(g).size() == 1 && !u.mUid.equals(g.get("uid"))) {
				admins(g).add(u.mUid);
				tell(g, "addadmin", u, people(g));
			}
		}
	}

	/**
	 * u leaves the room; one kicked out of its group purchase is told so.
	 */
	void leave(Map<String, Object> g, Backend.Person u, boolean kicked) {
		if (people(g).remove(u.mUid) && kicked) {
			List<String> to = new ArrayList<String>();
			to.add(u.mUid);
			tell(g, "kickout", u, to);
		}
		admins(g).remove(u.mUid);
	}

	/**
	 * The uids of the people in the room gid (empty if there is none), for the relay.
	 */
	List<String> people(String gid) {
		Map<String, Object> g = room(gid);
		return g == null ? new ArrayList<String>() : new ArrayList<String>(people(g));
	}

	@SuppressWarnings("unchecked")
	private static List<String> people(Map<String, Object> g) {
		return (List<String>) g.get("people");
	}

	@SuppressWarnings("unchecked")
	private static List<String> admins(Map<String, Object> g) {
		return (List<String>) g.get("admins");
	}

	/**
	 * Tells the users to the room's notice of the kind about u, from the room's address.
	 */
	private void tell(Map<String, Object> g, String kind, Backend.Person u, List<String> to) {
		for (String uid : to) {
			mBackend.mRelay.deliver(uid, "<message from=\"" + g.get("gid") + "@" + Relay.ROOMS + "/admin\" to=\"" + uid + "@"
					+ Backend.IM_DOMAIN + "\" type=\"chat\"><event kind=\"" + kind + "\" name=\""
					+ Relay.escape(Backend.valueOf((String) u.mProfile.get("name"))) + "\"></event></message>");
		}
	}
}
