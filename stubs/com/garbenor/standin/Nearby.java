// Backend stand-in, module Nearby: people near the position each user's app last sent, the users
// who paid to be shown on top, and the mass greeting to strangers of a city.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Nearby extends Module {

	/** The users shown on top of nearby: uid to the time (s) their show ends, in the order bought. */
	private final Map<String, Long> mShown = new LinkedHashMap<String, Long>();

	Nearby(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		long now = System.currentTimeMillis() / 1000;
		if (a.equals("nearby")) {
			// Others by distance, filtered by sex, by the minutes since last seen (-1: online now)
			// and, on the map, by the visible bounds.
			if (!Backend.isEmpty(p.get("point"))) {
				me.mPoint = p.get("point");
			}
			String sex = p.get("sex");
			int minutes = Backend.isEmpty(p.get("time")) ? 0 : Integer.parseInt(p.get("time"));
			boolean map = "1".equals(p.get("ismap"));
			List<Backend.Person> found = new ArrayList<Backend.Person>();
			for (Backend.Person u : mBackend.users()) {
				long online = mBackend.online(u);
				if (u != me && u.mPoint != null && (Backend.isEmpty(sex) || sex.equals(u.mProfile.get("sex")))
						&& (minutes == 0 || online == -1 || minutes > 0 && now - online <= minutes * 60L)
						&& (!map || inBounds(u.mPoint, p.get("left"), p.get("right")))) {
					found.add(u);
				}
			}
			Backend.page(groundUsers(byDistance(found, me.mPoint), me.mPoint), p, r);
		} else if (a.equals("focus")) {
			// The latest bought first.
			List<Backend.Person> shown = new ArrayList<Backend.Person>();
			for (Map.Entry<String, Long> e : mShown.entrySet()) {
				if (e.getValue() > now) {
					shown.add(0, mBackend.user(e.getKey()));
				}
			}
			r.put("list", groundUsers(shown, me.mPoint));
		} else if (a.equals("parameter")) {
			r.put("focus", mBackend.data("nearbyshow"));
			r.put("accosted", mBackend.data("accosted"));
		} else if (a.equals("addfocus")) {
			Map<String, String> show = row("nearbyshow", "fid", p.get("fid"));
			if (Backend.changeMoney(me, -Integer.parseInt(show.get("fscore")), "money_nearby")) {
				Long end = mShown.remove(me.mUid);
				mShown.put(me.mUid, Math.max(end == null ? 0 : end, now) + Long.parseLong(show.get("hour")) * 3600);
				r.put("status", 1);
			} else {
				r.put("status", 2);
			}
		} else if (a.equals("sendaccosted")) {
			// The greeting goes over IM, in the sender's name, to strangers (not followed) of the
			// city, of the sex asked ("0" any), at most as many as the option says.
			Map<String, String> option = row("accosted", "aid", p.get("aid"));
			if (!Backend.changeMoney(me, -Integer.parseInt(option.get("ascore")), "money_accosted")) {
				r.put("status", 2);
				return true;
			}
			int left = Integer.parseInt(option.get("msg"));
			for (Backend.Person u : mBackend.users()) {
				if (left > 0 && u != me && !me.mFollows.containsKey(u.mUid) && u.mPoint != null
						&& city(u.mPoint).equals(p.get("city"))
						&& ("0".equals(p.get("sex")) || p.get("sex").equals(u.mProfile.get("sex")))) {
					mBackend.notice(me.mUid, u.mUid, p.get("info"), "kind", "notice", "type", "2", "subtype", "5");
					left--;
				}
			}
			r.put("status", 1);
		} else {
			return false;
		}
		return true;
	}

	private Map<String, String> row(String section, String key, String value) throws Refusal {
		for (Map<String, String> row : mBackend.data(section)) {
			if (row.get(key).equals(value)) {
				return row;
			}
		}
		throw new Refusal("no such option");
	}

	/**
	 * Whether the point lies within the bounds given by their south-west and north-east corners.
	 */
	static boolean inBounds(String point, String southwest, String northeast) {
		if (Backend.isEmpty(southwest) || Backend.isEmpty(northeast)) {
			return true;
		}
		String[] x = point.split(",");
		String[] sw = southwest.split(",");
		String[] ne = northeast.split(",");
		double lat = Double.parseDouble(x[0]);
		double lng = Double.parseDouble(x[1]);
		return lat >= Double.parseDouble(sw[0]) && lat <= Double.parseDouble(ne[0]) && lng >= Double.parseDouble(sw[1])
				&& lng <= Double.parseDouble(ne[1]);
	}

	/**
	 * The name of the data file's city nearest the point.
	 */
	String city(String point) {
		String city = "";
		long best = Long.MAX_VALUE;
		for (Map<String, String> row : mBackend.data("city")) {
			long d = Backend.distance(point, row.get("lat") + "," + row.get("lng"));
			if (d < best) {
				best = d;
				city = row.get("city");
			}
		}
		return city;
	}

	static List<Backend.Person> byDistance(List<Backend.Person> users, final String from) {
		Collections.sort(users, new Comparator<Backend.Person>() {
			@Override
			public int compare(Backend.Person a, Backend.Person b) {
				return Long.compare(Backend.distance(from, a.mPoint), Backend.distance(from, b.mPoint));
			}
		});
		return users;
	}

	/**
	 * The users as {GroundUser}, their distance from the point.
	 */
	List<Map<String, Object>> groundUsers(List<Backend.Person> users, String from) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		long now = System.currentTimeMillis() / 1000;
		for (Backend.Person u : users) {
			Map<String, Object> g = new LinkedHashMap<String, Object>();
			g.put("uid", u.mUid);
			g.put("name", Backend.valueOf((String) u.mProfile.get("name")));
			g.put("pic", pic(u));
			g.put("sign", Backend.valueOf((String) u.mProfile.get("sign")));
			if (u.mProfile.get("sex") != null) {
				g.put("sex", u.mProfile.get("sex"));
			}
			if (u.mProfile.get("birthday") != null) {
				g.put("age", Backend.age((Long) u.mProfile.get("birthday")));
			}
			g.put("distance", Backend.distance(from, u.mPoint));
			long online = mBackend.online(u);
			g.put("online", online);
			if (u.mPoint != null) {
				String[] ll = u.mPoint.split(",");
				g.put("lat", ll[0].trim());
				g.put("lon", ll[1].trim());
			}
			g.put("time", online == -1 ? 0 : now - online);
			list.add(g);
		}
		return list;
	}

	/**
	 * The user's avatar, or the server's default avatar for one who has none.
	 */
	static String pic(Backend.Person u) {
		String avatar = (String) u.mProfile.get("avatar");
		return Backend.isEmpty(avatar) ? Backend.artUrl("avatar") : avatar;
	}
}
