// Backend stand-in, module Chat: what the chat screens ask of the server; the remark names each
// user gives others.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
		} else if (a.equals("friend") && "1".equals(p.get("type"))) {
			// type 1: the friends, the users who follow each other
			Backend.Person me = mBackend.currentUser(p);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Backend.Person u : mBackend.friends(me)) {
				list.add(friend(u, me));
			}
			Backend.page(list, p, r);
		} else if (a.equals("friend") && "2".equals(p.get("type"))) {
			// type 2: the users and the merchants (module Store's follows) followed, the latest first
			Backend.Person me = mBackend.currentUser(p);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Long> e : me.mFollows.entrySet()) {
				Map<String, Object> row = friend(mBackend.user(e.getKey()), me);
				row.put("time", e.getValue());
				list.add(0, row);
			}
			list.addAll(0, mBackend.module(Store.class).followed(me));
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> x, Map<String, Object> y) {
					return Long.compare((Long) y.get("time"), (Long) x.get("time"));
				}
			});
			Backend.page(list, p, r);
		} else if (a.equals("friend") && "3".equals(p.get("type"))) {
			// type 3: the user's fans, the latest first, each read as {MyFriend} (FansListActivity) or
			// as {MerchantItem} (UserFansListActivity): both shapes at once
			Backend.Person me = mBackend.currentUser(p);
			Backend.Person u = mBackend.userOrCurrent(p);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Backend.Person fan : mBackend.fans(u)) {
				Map<String, Object> row = friend(fan, me);
				row.put("sex", "2".equals(fan.mProfile.get("sex")) ? "2" : "1");
				Object birthday = fan.mProfile.get("birthday");
				row.put("age", birthday == null ? "" : String.valueOf(Backend.age((Long) birthday)));
				row.put("time", fan.mFollows.get(u.mUid));
				list.add(row);
			}
			Backend.page(list, p, r);
		} else if (a.equals("blacklist")) {
			// the users blocked, the latest first
			Backend.Person me = mBackend.currentUser(p);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String uid : me.mBlack.keySet()) {
				list.add(0, friend(mBackend.user(uid), me));
			}
			Backend.page(list, p, r);
		} else if (a.equals("outblack")) {
			mBackend.currentUser(p).mBlack.remove(p.get("uid"));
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
	 * The user u as me sees it in a list of users ({MyFriend}).
	 */
	private Map<String, Object> friend(Backend.Person u, Backend.Person me) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("uid", u.mUid);
		String remark = remark(me, u);
		row.put("name", remark != null ? remark : Backend.valueOf((String) u.mProfile.get("name")));
		row.put("pic", Backend.valueOf((String) u.mProfile.get("avatar")));
		row.put("sign", Backend.valueOf((String) u.mProfile.get("sign")));
		row.put("distance", Backend.distance(u.mPoint, me.mPoint));
		row.put("online", mBackend.online(u));
		row.put("isStore", false);
		return row;
	}
}
