// Backend stand-in, module Shop: the points mall. Gifts bought with coins go to a user (their charm
// and gifts received grow); physical gifts cost points, for oneself (an exchange) or for a friend,
// who gives the address to send it to; chat backgrounds and home-page props are bought with coins.
// The catalogues are the data file's [gift], [realtype], [real], [scene], [prop] and [propprice].
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Shop extends Module {

	/**
	 * Physical gifts bought: did, gid, from and to (uids; the same for an exchange), status (1
	 * sending, 3 waiting for the address), time (s), and once given, name, address, phone.
	 */
	private final List<Map<String, Object>> mDeals = new ArrayList<Map<String, Object>>();
	/** Gifts given, oldest first (the same records as the receivers' Person.mGifts). */
	final List<Map<String, Object>> mGiven = new ArrayList<Map<String, Object>>();
	/** Chat backgrounds bought: uid to scene gid to the time (s) it runs out. */
	final Map<String, Map<String, Long>> mScenes = new HashMap<String, Map<String, Long>>();
	/** Props bought: uid, type (1 home-page prop, 3 chat background), name, money, days, time (s). */
	private final List<Map<String, Object>> mBought = new ArrayList<Map<String, Object>>();
	private int mNextDid = 1;

	Shop(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		long now = System.currentTimeMillis() / 1000;
		if (a.equals("gift")) {
			List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
			for (Map<String, String> g : mBackend.data("gift")) {
				gifts.add(gift(g));
			}
			Backend.page(gifts, p, r);
		} else if (a.equals("friend")) {
			// Whether the user has enough for the gift: coins for a gift (type 1), points for a
			// physical one (type 2).
			Map<String, String> g = "2".equals(p.get("type")) ? mBackend.row("real", "gid", p.get("gid")) : mBackend.row("gift", "gid", p.get("gid"));
			int price = g == null ? 0 : Integer.parseInt(g.get("score"));
			r.put("score", price <= ("2".equals(p.get("type")) ? me.mScore : me.mMoney) ? "1" : "0");
			List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
			for (Backend.Person f : mBackend.friends(me)) {
				friends.add(friend(me, f));
			}
			Backend.page(friends, p, r);
		} else if (a.equals("buygift")) {
			buyGift(me, mBackend.user(p.get("uid")), p.get("gid"), "3".equals(p.get("type")), now, r);
		} else if (a.equals("realtype")) {
			List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
			for (Map<String, String> t : mBackend.data("realtype")) {
				types.add(new LinkedHashMap<String, Object>(t));
			}
			r.put("list", types);
		} else if (a.equals("real")) {
			List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
			for (Map<String, String> g : mBackend.data("real")) {
				if (Backend.isEmpty(p.get("tid")) || "0".equals(p.get("tid")) || g.get("tid").equals(p.get("tid"))) {
					gifts.add(gift(g));
				}
			}
			Backend.page(gifts, p, r);
		} else if (a.equals("realinfo")) {
			Map<String, String> g = mBackend.row("real", "gid", p.get("gid"));
			if (g == null) {
				throw new Refusal("no such gift");
			}
			r.putAll(gift(g));
			r.put("info", g.get("info"));
		} else if (a.equals("address")) {
			address(me, p, now, r);
		} else if (a.equals("history") || a.equals("getreal")) {
			// My exchanges (for me or for a friend), or the physical gifts friends sent me.
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : mDeals) {
				boolean mine = a.equals("history") ? d.get("from").equals(me.mUid)
						: d.get("to").equals(me.mUid) && !d.get("from").equals(me.mUid);
				if (mine) {
					records.add(0, giftRecord(d, a.equals("getreal")));
				}
			}
			Backend.page(records, p, r);
		} else if (a.equals("chat")) {
			List<Map<String, Object>> scenes = new ArrayList<Map<String, Object>>();
			for (Map<String, String> s : mBackend.data("scene")) {
				Long deadtime = scenes(me).get(s.get("gid"));
				Map<String, Object> scene = new LinkedHashMap<String, Object>();
				scene.put("gid", s.get("gid"));
				scene.put("name", s.get("name"));
				scene.put("pic", Backend.artUrl(s.get("pic")));
				scene.put("ismine", deadtime != null && deadtime > now);
				scene.put("isuse", false);
				scene.put("deadtime", deadtime != null && deadtime > now ? deadtime : 0);
				scenes.add(scene);
			}
			Backend.page(scenes, p, r);
		} else if (a.equals("chatinfo")) {
			Map<String, String> s = mBackend.row("scene", "gid", p.get("gid"));
			if (s == null) {
				throw new Refusal("no such background");
			}
			r.put("name", s.get("name"));
			r.put("pic", Backend.artUrl(s.get("pic")));
			r.put("info", s.get("info"));
			List<Map<String, Object>> prices = new ArrayList<Map<String, Object>>();
			for (Map<String, String> price : prices("3", s.get("gid"))) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("sid", price.get("sid"));
				item.put("score", Integer.parseInt(price.get("money")));
				item.put("day", Integer.parseInt(price.get("days")));
				prices.add(item);
			}
			r.put("list", prices);
		} else if (a.equals("index")) {
			List<Map<String, Object>> props = new ArrayList<Map<String, Object>>();
			for (Map<String, String> prop : mBackend.data("prop")) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("sid", Integer.parseInt(prop.get("sid")));
				item.put("pic", Backend.artUrl(prop.get("pic")));
				List<Map<String, Object>> prices = new ArrayList<Map<String, Object>>();
				for (Map<String, String> price : prices("1", prop.get("sid"))) {
					Map<String, Object> pp = new LinkedHashMap<String, Object>();
					pp.put("month", Integer.parseInt(price.get("days")) / 30);
					pp.put("money", Integer.parseInt(price.get("money")));
					prices.add(pp);
				}
				item.put("price", prices);
				props.add(item);
			}
			r.put("data", props);
		} else if (a.equals("buychat")) {
			// A chat background's price entry by its sid; from the props page, the type, the
			// prop's sid and the money and month of the price that Shop&a=index lists.
			buyProp(me, p.get("type") == null ? mBackend.row("propprice", "sid", p.get("sid")) : price(p), now, r);
		} else if (a.equals("buyrecord")) {
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> b : mBought) {
				if (b.get("uid").equals(me.mUid)) {
					Map<String, Object> record = new LinkedHashMap<String, Object>(b);
					record.remove("uid");
					records.add(0, record);
				}
			}
			Backend.pageByNum(records, p, r);
		} else if (a.equals("recordinfo")) {
			// Points changes, the latest first: type 2 gained, 1 spent; id the label's number.
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> change : me.mScoreRecords) {
				int amount = (Integer) change.get("amount");
				String type = amount > 0 ? "2" : "1";
				if ("0".equals(p.get("type")) || type.equals(p.get("type"))) {
					String what = String.valueOf(change.get("name"));
					Map<String, Object> record = new LinkedHashMap<String, Object>();
					record.put("id", what.matches("[1-8]") ? Integer.parseInt(what) : 8);
					record.put("type", Integer.parseInt(type));
					record.put("money", Math.abs(amount));
					record.put("time", change.get("time"));
					records.add(0, record);
				}
			}
			Backend.page(records, p, r);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Buys the gift gid (a physical one when physical) for to: status 1, 3 no such gift, 2 too few
	 * coins (points for a physical gift). to's charm grows and to is told of a physical gift,
	 * which waits for to's address (its did is answered).
	 */
	private void buyGift(Backend.Person me, Backend.Person to, String gid, boolean physical, long now,
			Map<String, Object> r) {
		Map<String, String> g = mBackend.row(physical ? "real" : "gift", "gid", gid);
		if (g == null) {
			r.put("status", 3);
			return;
		}
		int price = Integer.parseInt(g.get("score"));
		if (physical ? !Backend.changeScore(me, -price, "5") : !Backend.changeMoney(me, -price, "money_gift")) {
			r.put("status", 2);
			return;
		}
		Map<String, Object> given = new LinkedHashMap<String, Object>();
		given.put("gid", gid);
		given.put("gname", g.get("name"));
		given.put("gpic", Backend.artUrl(g.get("pic")));
		given.put("score", price);
		given.put("grace", Integer.parseInt(g.get("grace")));
		given.put("time", now);
		given.put("from", me.mUid);
		given.put("to", to.mUid);
		mGiven.add(given);
		to.mGifts.add(given);
		to.mGrace += Integer.parseInt(g.get("grace"));
		if (physical) {
			Map<String, Object> deal = deal(me, to, gid, 3, now);
			r.put("did", deal.get("did"));
			mBackend.notice(me.mUid, to.mUid, null, "kind", "notice", "type", "4");
		}
		r.put("status", 1);
	}

	/**
	 * The address a physical gift goes to: an exchange (type 1) costs the points, the one a
	 * friend sent (type 2, lid its did) waits for it; score_ok "0" when the points are too few.
	 */
	private void address(Backend.Person me, Map<String, String> p, long now, Map<String, Object> r) throws Refusal {
		Map<String, Object> deal = null;
		if ("2".equals(p.get("type"))) {
			for (Map<String, Object> d : mDeals) {
				if (d.get("did").equals(p.get("lid")) && d.get("to").equals(me.mUid)
						&& Integer.valueOf(3).equals(d.get("status"))) {
					deal = d;
				}
			}
			if (deal == null) {
				throw new Refusal("no such gift to sign for");
			}
		} else {
			Map<String, String> g = mBackend.row("real", "gid", p.get("gid"));
			if (g == null) {
				throw new Refusal("no such gift");
			}
			if (!Backend.changeScore(me, -Integer.parseInt(g.get("score")), "5")) {
				r.put("score_ok", "0");
				return;
			}
			deal = deal(me, me, p.get("gid"), 1, now);
		}
		deal.put("status", 1);
		deal.put("name", p.get("name"));
		deal.put("address", p.get("address"));
		deal.put("phone", p.get("phone"));
		r.put("score_ok", "1");
	}

	/**
	 * Buys the price entry (a chat background or home-page prop for its days): status 1, 3 no
	 * such entry, 2 too few coins.
	 */
	private void buyProp(Backend.Person me, Map<String, String> price, long now, Map<String, Object> r) {
		if (price == null) {
			r.put("status", 3);
			return;
		}
		boolean scene = "3".equals(price.get("type"));
		Map<String, String> item = scene ? mBackend.row("scene", "gid", price.get("item")) : mBackend.row("prop", "sid", price.get("item"));
		int money = Integer.parseInt(price.get("money"));
		if (!Backend.changeMoney(me, -money, scene ? "money_chatbackground" : "money_index")) {
			r.put("status", 2);
			return;
		}
		if (scene) {
			Long deadtime = scenes(me).get(item.get("gid"));
			scenes(me).put(item.get("gid"), Math.max(now, deadtime == null ? 0 : deadtime)
					+ Integer.parseInt(price.get("days")) * 86400L);
		}
		Map<String, Object> bought = new LinkedHashMap<String, Object>();
		bought.put("uid", me.mUid);
		bought.put("type", Integer.parseInt(price.get("type")));
		bought.put("name", item.get("name"));
		bought.put("money", money);
		bought.put("days", Integer.parseInt(price.get("days")));
		bought.put("time", now);
		mBought.add(bought);
		r.put("status", 1);
	}

	/**
	 * How many physical gifts sent to u wait for u's address.
	 */
	int waiting(Backend.Person u) {
		int n = 0;
		for (Map<String, Object> d : mDeals) {
			if (d.get("to").equals(u.mUid) && Integer.valueOf(3).equals(d.get("status"))) {
				n++;
			}
		}
		return n;
	}

	private Map<String, Object> deal(Backend.Person from, Backend.Person to, String gid, int status, long now) {
		Map<String, Object> deal = new HashMap<String, Object>();
		deal.put("did", String.valueOf(mNextDid++));
		deal.put("gid", gid);
		deal.put("from", from.mUid);
		deal.put("to", to.mUid);
		deal.put("status", status);
		deal.put("time", now);
		mDeals.add(deal);
		return deal;
	}

	/**
	 * A physical gift bought as Shop&a=history and getreal list it; received, it names its sender.
	 */
	private Map<String, Object> giftRecord(Map<String, Object> deal, boolean received) throws Refusal {
		Map<String, String> g = mBackend.row("real", "gid", (String) deal.get("gid"));
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("gid", deal.get("gid"));
		record.put("name", g.get("name"));
		record.put("score", g.get("score"));
		record.put("pic", Backend.artUrl(g.get("pic")));
		record.put("did", deal.get("did"));
		record.put("type", 3);
		record.put("time", deal.get("time"));
		record.put("deadtime", 0);
		record.put("status", deal.get("status"));
		if (received) {
			record.put("benefactor", Backend.valueOf((String) mBackend.user((String) deal.get("from")).mProfile.get("name")));
		}
		return record;
	}

	/**
	 * A friend f of me as the friend lists show it ({MyFriend}).
	 */
	Map<String, Object> friend(Backend.Person me, Backend.Person f) {
		Map<String, Object> friend = new LinkedHashMap<String, Object>();
		friend.put("uid", f.mUid);
		friend.put("name", Backend.valueOf((String) f.mProfile.get("name")));
		friend.put("pic", Backend.valueOf((String) f.mProfile.get("avatar")));
		friend.put("sign", Backend.valueOf((String) f.mProfile.get("sign")));
		friend.put("distance", Backend.distance(me.mPoint, f.mPoint));
		friend.put("online", mBackend.online(f));
		return friend;
	}

	private Map<String, Object> gift(Map<String, String> g) {
		Map<String, Object> gift = new LinkedHashMap<String, Object>();
		gift.put("gid", g.get("gid"));
		gift.put("name", g.get("name"));
		gift.put("pic", Backend.artUrl(g.get("pic")));
		gift.put("score", g.get("score"));
		gift.put("grace", g.get("grace"));
		return gift;
	}

	private Map<String, Long> scenes(Backend.Person u) {
		Map<String, Long> scenes = mScenes.get(u.mUid);
		if (scenes == null) {
			scenes = new HashMap<String, Long>();
			mScenes.put(u.mUid, scenes);
		}
		return scenes;
	}

	/**
	 * The price entries of the item (type 1 a home-page prop, 3 a chat background).
	 */
	private List<Map<String, String>> prices(String type, String item) {
		List<Map<String, String>> prices = new ArrayList<Map<String, String>>();
		for (Map<String, String> price : mBackend.data("propprice")) {
			if (price.get("type").equals(type) && price.get("item").equals(item)) {
				prices.add(price);
			}
		}
		return prices;
	}

	/**
	 * The price entry of the item p names (type, sid) for its money coins and month months (30
	 * days each), or null.
	 */
	private Map<String, String> price(Map<String, String> p) {
		for (Map<String, String> price : prices(p.get("type"), p.get("sid"))) {
			if (price.get("money").equals(p.get("money"))
					&& String.valueOf(Integer.parseInt(price.get("days")) / 30).equals(p.get("month"))) {
				return price;
			}
		}
		return null;
	}
}
