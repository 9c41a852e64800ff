// Backend stand-in, module Chat: what the chat screens ask of the server; the remark names each
// user gives others.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Chat extends Module {

	/** The remark names: the uid who gave them to (the uid named to the name). */
	private final Map<String, Map<String, String>> mRemarks = new HashMap<String, Map<String, String>>();

	Chat(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		if (a.equals("userinfo")) {
			// the name as the current user sees it: the remark given, else the user's own
			Backend.Person u = mBackend.userOrCurrent(p);
			String remark = remark(mBackend.currentUser(p), u);
			r.put("name", remark != null ? remark : Backend.valueOf((String) u.mProfile.get("name")));
			r.put("pic", Backend.valueOf((String) u.mProfile.get("avatar")));
		} else if (a.equals("inblack")) {
			mBackend.currentUser(p).mBlack.put(mBackend.user(p.get("uid")).mUid, System.currentTimeMillis() / 1000);
		} else if (a.equals("friend")) {
			// A user's list by type, each row read both as {MyFriend} and as {MerchantItem}: 3 the
			// fans of uid (or of the current user), the latest first, time when they followed.
			Backend.Person me = mBackend.currentUser(p);
			List<Backend.Person> people;
			List<Long> times = new ArrayList<Long>();
			if ("3".equals(p.get("type"))) {
				Backend.Person u = mBackend.userOrCurrent(p);
				people = mBackend.fans(u);
				for (Backend.Person fan : people) {
					times.add(fan.mFollows.get(u.mUid));
				}
			} else {
				return false;
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < people.size(); i++) {
				rows.add(row(me, people.get(i), times.get(i)));
			}
			Backend.page(rows, p, r);
		} else if (a.equals("realname")) {
			r.put("name", Backend.valueOf((String) mBackend.user(p.get("uid")).mProfile.get("name")));
		} else if (a.equals("rename")) {
			Backend.Person me = mBackend.currentUser(p);
			if (!mRemarks.containsKey(me.mUid)) {
				mRemarks.put(me.mUid, new HashMap<String, String>());
			}
			mRemarks.get(me.mUid).put(mBackend.user(p.get("uid")).mUid, Backend.valueOf(p.get("name")));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The remark name that me gave u, or null.
	 */
	String remark(Backend.Person me, Backend.Person u) {
		Map<String, String> remarks = mRemarks.get(me.mUid);
		return remarks == null ? null : remarks.get(u.mUid);
	}

	/**
	 * A user's row as me sees it: uid, name (me's remark first), pic, sex, age, sign, distance (m),
	 * online, time (s), isStore, isbind, sid.
	 */
	private Map<String, Object> row(Backend.Person me, Backend.Person u, long time) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		String remark = remark(me, u);
		Object birthday = u.mProfile.get("birthday");
		row.put("uid", u.mUid);
		row.put("name", remark != null ? remark : Backend.valueOf((String) u.mProfile.get("name")));
		row.put("pic", Backend.valueOf((String) u.mProfile.get("avatar")));
		row.put("sex", Backend.valueOf((String) u.mProfile.get("sex")));
		row.put("age", birthday == null ? "" : String.valueOf(Backend.age((Long) birthday)));
		row.put("sign", Backend.valueOf((String) u.mProfile.get("sign")));
		row.put("distance", Backend.distance(me.mPoint, u.mPoint));
		row.put("online", mBackend.online(u));
		row.put("time", time);
		row.put("isStore", false);
		row.put("isbind", false);
		row.put("sid", "");
		return row;
	}
}
