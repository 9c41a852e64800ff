// Backend stand-in, module Search: the advanced search of users, by conditions (the option indexes
// of the search screen's lists), by name or id, and on the map.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Search extends Module {

	/** Bounds of each option after "Any" in the search screen's lists: age, height (cm), weight (kg). */
	private static final int[][] AGES = { { 18, 22 }, { 23, 26 }, { 27, 30 }, { 31, 35 }, { 36, 40 }, { 41, 50 }, { 51, 999 } };
	private static final int[][] HEIGHTS = { { 0, 154 }, { 155, 160 }, { 161, 165 }, { 166, 170 }, { 171, 175 }, { 176, 180 },
			{ 181, 999 } };
	private static final int[][] WEIGHTS = { { 0, 44 }, { 45, 50 }, { 51, 55 }, { 56, 60 }, { 61, 70 }, { 71, 80 }, { 81, 999 } };
	/** Metres of the distance options after "Any"; the last, "same city", has none. */
	private static final long[] DISTANCES = { 1000, 3000, 5000, 10000 };

	Search(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		if (a.equals("condition")) {
			// An unset option (empty or 0) asks nothing; a set one excludes the users whose
			// profile lacks the value.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Backend.Person u : mBackend.users()) {
				Object birthday = u.mProfile.get("birthday");
				int distance = option(p, "distance");
				if (u != me && (option(p, "sex") == 0 || String.valueOf(option(p, "sex")).equals(u.mProfile.get("sex")))
						&& inRange(AGES, option(p, "age"), birthday == null ? null : String.valueOf(Backend.age((Long) birthday)))
						&& inRange(HEIGHTS, option(p, "user_height"), u.mProfile.get("fheight"))
						&& inRange(WEIGHTS, option(p, "user_weight"), u.mProfile.get("fweight"))
						&& (option(p, "purpose") == 0 || String.valueOf(option(p, "purpose")).equals(u.mProfile.get("fpurpose")))
						&& (option(p, "marriage") == 0 || String.valueOf(option(p, "marriage")).equals(u.mProfile.get("fmarriage")))
						&& (distance == 0 || me.mPoint != null && u.mPoint != null && (distance > DISTANCES.length
								? module().city(me.mPoint).equals(module().city(u.mPoint))
								: Backend.distance(me.mPoint, u.mPoint) <= DISTANCES[distance - 1]))) {
					list.add(userInfo(u, me));
				}
			}
			Backend.page(list, p, r);
		} else if (a.equals("name")) {
			// The name holds the text (ignoring case), or the id is it.
			String name = Backend.valueOf(p.get("name")).toLowerCase();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Backend.Person u : mBackend.users()) {
				if (u != me && (u.mUid.equals(name) || Backend.valueOf((String) u.mProfile.get("name")).toLowerCase().contains(name))) {
					list.add(userInfo(u, me));
				}
			}
			Backend.page(list, p, r);
		} else if (a.equals("mapsearch")) {
			List<Backend.Person> found = new ArrayList<Backend.Person>();
			for (Backend.Person u : mBackend.users()) {
				if (u != me && u.mPoint != null && Nearby.inBounds(u.mPoint, p.get("left"), p.get("right"))) {
					found.add(u);
				}
			}
			r.put("data", module().groundUsers(Nearby.byDistance(found, me.mPoint), me.mPoint));
		} else {
			return false;
		}
		return true;
	}

	private Nearby module() {
		return mBackend.module(Nearby.class);
	}

	private static int option(Map<String, String> p, String name) {
		return Backend.isEmpty(p.get(name)) ? 0 : Integer.parseInt(p.get(name));
	}

	private static boolean inRange(int[][] ranges, int option, Object value) {
		if (option == 0) {
			return true;
		}
		if (value == null) {
			return false;
		}
		int v = Integer.parseInt(value.toString().trim());
		return v >= ranges[option - 1][0] && v <= ranges[option - 1][1];
	}

	/**
	 * {UserInfo}: uid, name, pic, sex, distance from me.
	 */
	private static Map<String, Object> userInfo(Backend.Person u, Backend.Person me) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", u.mUid);
		m.put("name", Backend.valueOf((String) u.mProfile.get("name")));
		m.put("pic", Nearby.pic(u));
		m.put("sex", Backend.valueOf((String) u.mProfile.get("sex")));
		m.put("distance", Backend.distance(me.mPoint, u.mPoint));
		return m;
	}
}
