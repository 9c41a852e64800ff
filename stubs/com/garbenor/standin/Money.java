// Backend stand-in, module Money: the user's coins, their history, and coins given to a friend
// (with a code sent by SMS to the giver's phone).
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Money extends Module {

	Money(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		if (a.equals("recordinfo")) {
			// Coin changes, the latest first, of a tab: 0 all, 1 spent, 2 topped up, 3 awarded.
			String type = p.get("type");
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> change : me.mMoneyRecords) {
				int amount = (Integer) change.get("amount");
				boolean recharge = "money_recharge".equals(change.get("name"));
				if ("0".equals(type) || "1".equals(type) && amount < 0 || "2".equals(type) && recharge
						|| "3".equals(type) && amount > 0 && !recharge) {
					Map<String, Object> record = new LinkedHashMap<String, Object>();
					record.put("name", change.get("name"));
					record.put("time", change.get("time"));
					record.put("money", amount);
					records.add(0, record);
				}
			}
			Backend.pageByNum(records, p, r);
		} else if (a.equals("sendmoney")) {
			// The friends coins can be given to.
			List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
			for (Backend.Person f : mBackend.friends(me)) {
				friends.add(mBackend.module(Shop.class).friend(me, f));
			}
			Backend.pageByNum(friends, p, r);
		} else if (a.equals("handselmoney")) {
			// status 1 given, 2 too few coins, 4 not a friend, 5 wrong code, 6 to oneself.
			Backend.Person to = mBackend.user(p.get("uid"));
			int money = Integer.parseInt(p.get("money"));
			if (!mBackend.isSmsCode(p.get("phone"), p.get("code"))) {
				r.put("status", 5);
			} else if (to == me) {
				r.put("status", 6);
			} else if (!mBackend.friends(me).contains(to)) {
				r.put("status", 4);
			} else if (money <= 0 || !Backend.changeMoney(me, -money, "money_send")) {
				r.put("status", 2);
			} else {
				Backend.changeMoney(to, money, "money_gain");
				r.put("status", 1);
			}
		} else {
			return false;
		}
		return true;
	}
}
