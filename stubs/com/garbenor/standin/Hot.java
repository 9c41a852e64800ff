// Backend stand-in, module Hot: the hot square's photos (the most liked, the newest: those users
// put in their albums, module Photo) and its rankings, by points (wealth) and by charm.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Hot extends Module {

	Hot(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		if (a.equals("scorerank") || a.equals("gracerank")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Backend.Person u : ranking(a.equals("scorerank"))) {
				list.add(ranked(u));
			}
			Backend.page(list, p, r);
		} else if (a.equals("photolist") || a.equals("newphoto")) {
			Photo photos = mBackend.module(Photo.class);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> photo : a.equals("photolist") ? photos.hot() : photos.mPhotos) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("pid", photo.get("pid"));
				m.put("uid", photo.get("uid"));
				m.put("pic", photo.get("pic"));
				m.put("issound", Backend.isEmpty((String) photo.get("sound")) ? "0" : "1");
				m.put("like", ((Map<?, ?>) photo.get("likes")).size());
				list.add(m);
			}
			if (a.equals("photolist")) {
				Backend.page(list, p, r);
			} else {
				Backend.pageByNum(list, p, r);
			}
		} else if (a.equals("param")) {
			// how many of each list the hot square shows at most
			r.putAll(mBackend.data("hotparam").get(0));
		} else if (a.equals("myscorerank") || a.equals("mygracerank")) {
			r.putAll(ranked(me));
			r.put("rank", String.valueOf(ranking(a.equals("myscorerank")).indexOf(me) + 1));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Every user, the most points (or charm) first; ties in the order registered.
	 */
	private List<Backend.Person> ranking(final boolean byScore) {
		List<Backend.Person> users = mBackend.users();
		Collections.sort(users, new Comparator<Backend.Person>() {
			@Override
			public int compare(Backend.Person a, Backend.Person b) {
				return byScore ? Integer.compare(b.mScore, a.mScore) : Integer.compare(b.mGrace, a.mGrace);
			}
		});
		return users;
	}

	/**
	 * {Wealth} and {Charm} in one: score and grace both.
	 */
	private static Map<String, Object> ranked(Backend.Person u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", u.mUid);
		m.put("name", Backend.valueOf((String) u.mProfile.get("name")));
		m.put("pic", Nearby.pic(u));
		if (u.mProfile.get("birthday") != null) {
			m.put("age", Backend.age((Long) u.mProfile.get("birthday")));
		}
		if (u.mProfile.get("sex") != null) {
			m.put("sex", Integer.parseInt((String) u.mProfile.get("sex")));
		}
		m.put("score", u.mScore);
		m.put("grace", u.mGrace);
		return m;
	}
}
