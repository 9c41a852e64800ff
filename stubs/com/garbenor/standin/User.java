// Backend stand-in, module User: home pages and what a user owns.
package com.garbenor.standin;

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
			r.put("yourfans", me.mFollows.containsKey(u.mUid));
			r.put("myfans", u.mFollows.containsKey(me.mUid));
			r.put("follownum", mBackend.fans(u).size());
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
			mBackend.currentUser(p);
		} else {
			return false;
		}
		return true;
	}
}
