// Backend stand-in, module Share: the shares users publish (a text with pictures), forward and
// comment on.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Share extends Module {

	/**
	 * Every share, the newest first: id, uid, info, pics (the pictures' URLs), area, phone, time
	 * (s), forward (the id of the share it forwards, or ""), comments (cid, uid, info, time, reply:
	 * the cid answered or "").
	 */
	final List<Map<String, Object>> mShares = new ArrayList<Map<String, Object>>();
	private int mNextId = 1;

	Share(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		if (a.equals("publish")) {
			List<String> pics = new ArrayList<String>();
			for (String pic : Backend.valueOf(p.get("pic")).split("#!#")) {
				if (pic.length() > 0) {
					pics.add(pic);
				}
			}
			add(me, p.get("info"), pics, p.get("area"), p.get("phone"), "");
		} else if (a.equals("people")) {
			// the user's shares, the newest first ({Share})
			Backend.Person u = mBackend.userOrCurrent(p);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> share : mShares) {
				if (share.get("uid").equals(u.mUid)) {
					list.add(show(share, u));
				}
			}
			Backend.pageByNum(list, p, r);
		} else if (a.equals("forward")) {
			// a share of the user's own with the text, quoting the share; status 0 when it is gone
			Map<String, Object> share = share(p.get("id"));
			if (share == null) {
				r.put("status", 0);
			} else {
				@SuppressWarnings("unchecked")
				List<String> pics = (List<String>) share.get("pics");
				add(me, p.get("info"), pics, "", p.get("phone"), (String) share.get("id"));
				r.put("status", 1);
			}
		} else if (a.equals("sendcomment")) {
			// a comment on the share, or (cid) a reply to one of its comments
			Map<String, Object> share = share(p.get("sid"));
			if (share == null) {
				throw new Refusal("the share was deleted");
			}
			if (Backend.isEmpty(p.get("info"))) {
				throw new Refusal("no text");
			}
			List<Map<String, Object>> comments = comments(share);
			String reply = "";
			for (Map<String, Object> c : comments) {
				if (c.get("cid").equals(p.get("cid"))) {
					reply = p.get("cid");
				}
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("cid", String.valueOf(mNextId++));
			c.put("uid", me.mUid);
			c.put("info", p.get("info"));
			c.put("time", System.currentTimeMillis() / 1000);
			c.put("reply", reply);
			comments.add(c);
		} else {
			return false;
		}
		return true;
	}

	private void add(Backend.Person u, String info, List<String> pics, String area, String phone, String forward) {
		Map<String, Object> share = new LinkedHashMap<String, Object>();
		share.put("id", String.valueOf(mNextId++));
		share.put("uid", u.mUid);
		share.put("info", Backend.valueOf(info));
		share.put("pics", pics);
		share.put("area", Backend.valueOf(area));
		share.put("phone", Backend.valueOf(phone));
		share.put("time", System.currentTimeMillis() / 1000);
		share.put("forward", forward);
		share.put("comments", new ArrayList<Map<String, Object>>());
		mShares.add(0, share);
	}

	/**
	 * The share of the id, or null.
	 */
	private Map<String, Object> share(String id) {
		for (Map<String, Object> share : mShares) {
			if (share.get("id").equals(id)) {
				return share;
			}
		}
		return null;
	}

	/**
	 * The share of u as the app reads it ({Share}).
	 */
	private static Map<String, Object> show(Map<String, Object> share, Backend.Person u) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "id", "time", "phone", "area", "info", "uid" }) {
			s.put(key, share.get(key));
		}
		List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		@SuppressWarnings("unchecked")
		List<String> urls = (List<String>) share.get("pics");
		for (String url : urls) {
			Map<String, Object> pic = new LinkedHashMap<String, Object>();
			pic.put("pic", url);
			pic.put("originalpic", url);
			pics.add(pic);
		}
		s.put("pic", pics);
		s.put("comment", comments(share).size());
		s.put("name", Backend.valueOf((String) u.mProfile.get("name")));
		s.put("upic", Backend.valueOf((String) u.mProfile.get("avatar")));
		return s;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> comments(Map<String, Object> share) {
		return (List<Map<String, Object>>) share.get("comments");
	}
}
