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
			Backend.Person me = mBackend.currentUser(p);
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
		} else {
			return false;
		}
		return true;
	}
}
