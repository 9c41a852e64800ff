// Backend stand-in, module History: what the user did at merchants, read from the modules that keep
// it: bookings (Store's rooms, Discount's offers and group seats) and the merchants followed or
// checked in at (Store).
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class History extends Module {

	History(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		Store store = mBackend.module(Store.class);
		Discount discount = mBackend.module(Discount.class);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (a.equals("book")) {
			// the user's bookings of rooms and of offers, the latest made first
			List<Map<String, Object>> bookings = new ArrayList<Map<String, Object>>(store.mBookings);
			bookings.addAll(discount.mBookings);
			for (Map<String, Object> b : bookings) {
				if (b.get("uid").equals(me.mUid)) {
					list.add(booking(b, store));
				}
			}
		} else if (a.equals("discount")) {
			// the user's offer bookings, and the seats booked for the groups the user is in
			for (Map<String, Object> b : discount.mBookings) {
				Map<String, Object> g = discount.find((String) b.get("gid"));
				if (b.get("uid").equals(me.mUid) || g != null && "1".equals(Discount.members(g).get(me.mUid))) {
					Map<String, String> d = discount.offer((String) b.get("did"));
					Map<String, Object> item = booking(b, store);
					item.put("name", d.get("name"));
					item.put("pic", Backend.artUrl(d.get("pic")));
					item.put("type", Backend.isEmpty((String) b.get("gid")) ? 1 : 2);
					item.put("gid", b.get("gid"));
					item.put("did", b.get("did"));
					list.add(item);
				}
			}
		} else if (a.equals("like")) {
			// the merchants the user follows or checked in at, the latest first, with their stars
			Map<String, Long> last = new LinkedHashMap<String, Long>();
			for (Map.Entry<String, Map<String, Long>> e : store.mFollowers.entrySet()) {
				if (e.getValue().containsKey(me.mUid)) {
					last.put(e.getKey(), e.getValue().get(me.mUid));
				}
			}
			for (Map<String, Object> s : store.mSigns) {
				String sid = (String) s.get("sid");
				if (s.get("uid").equals(me.mUid) && (!last.containsKey(sid) || last.get(sid) < (Long) s.get("time"))) {
					last.put(sid, (Long) s.get("time"));
				}
			}
			for (Map.Entry<String, Long> e : last.entrySet()) {
				Map<String, String> m = store.merchant(e.getKey());
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("sid", m.get("sid"));
				item.put("sname", m.get("name"));
				item.put("pic", Store.pic(m));
				item.put("time", String.valueOf(e.getValue()));
				item.put("score", String.valueOf(Math.round(store.star(m.get("sid")) * 10) / 10.0));
				item.put("type", Integer.parseInt(m.get("type")));
				item.put("orderid", "");
				item.put("made", e.getValue());
				list.add(item);
			}
		} else {
			return false;
		}
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				return Long.compare((Long) y.get("made"), (Long) x.get("made"));
			}
		});
		Backend.page(list, p, r);
		return true;
	}

	/**
	 * A booking (Store's or Discount's) as a row of the bookings: the merchant and its address, when
	 * for, how many, and who to call.
	 */
	private static Map<String, Object> booking(Map<String, Object> b, Store store) throws Refusal {
		Map<String, String> m = store.merchant((String) b.get("sid"));
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("sid", m.get("sid"));
		item.put("sname", m.get("name"));
		item.put("pic", Store.pic(m));
		item.put("sarea", m.get("address"));
		item.put("time", String.valueOf(b.get("time")));
		item.put("people", b.get("people"));
		item.put("orderid", b.get("orderid"));
		item.put("myname", b.get("name"));
		item.put("myphone", b.get("phone"));
		item.put("made", b.get("made"));
		return item;
	}
}
