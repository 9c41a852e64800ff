// Backend stand-in, module Group: the group chat rooms, found by number or name. A room is made
// with its group purchase (module Discount): it goes into mGroups then.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Group extends Module {

	/** The rooms, oldest first: gid, gname, gpic, uid (the founder), point ("lat,lng"), people (uids). */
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
		} else {
			return false;
		}
		return true;
	}
}
