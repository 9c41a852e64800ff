// Backend stand-in, module Focus: the global-focus wall of the users who bid coins to be shown, the
// highest bid first, each for the data file's minutes.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Focus extends Module {

	/** A bid on the wall. */
	private static class Bid {
		String mUid;
		int mScore;
		/** When it leaves the wall (s). */
		long mEnd;
	}

	/** The bids, one a user (a new bid replaces the user's last). */
	private final List<Bid> mBids = new ArrayList<Bid>();

	Focus(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		long now = System.currentTimeMillis() / 1000;
		if (a.equals("index")) {
			// time: the minutes left, rounded up.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Bid bid : onWall(now)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("uid", bid.mUid);
				m.put("pic", Nearby.pic(mBackend.user(bid.mUid)));
				m.put("time", (bid.mEnd - now + 59) / 60);
				list.add(m);
			}
			Backend.page(list, p, r);
		} else if (a.equals("parameter")) {
			List<Bid> wall = onWall(now);
			r.put("max", wall.isEmpty() ? 0 : wall.get(0).mScore);
			r.put("time", minutes());
		} else if (a.equals("into")) {
			int score = Integer.parseInt(p.get("score"));
			if (!Backend.changeMoney(me, -score, "money_focus")) {
				r.put("status", 0);
				return true;
			}
			for (int i = mBids.size() - 1; i >= 0; i--) {
				if (mBids.get(i).mUid.equals(me.mUid)) {
					mBids.remove(i);
				}
			}
			Bid bid = new Bid();
			bid.mUid = me.mUid;
			bid.mScore = score;
			bid.mEnd = now + minutes() * 60L;
			mBids.add(bid);
			r.put("status", 1);
		} else {
			return false;
		}
		return true;
	}

	private int minutes() {
		return Integer.parseInt(mBackend.data("globalfocus").get(0).get("minutes"));
	}

	/**
	 * The bids still on the wall, the highest first (of equal ones, the earlier).
	 */
	private List<Bid> onWall(long now) {
		List<Bid> wall = new ArrayList<Bid>();
		for (Bid bid : mBids) {
			if (bid.mEnd > now) {
				wall.add(bid);
			}
		}
		Collections.sort(wall, new Comparator<Bid>() {
			@Override
			public int compare(Bid a, Bid b) {
				return Integer.compare(b.mScore, a.mScore);
			}
		});
		return wall;
	}
}
