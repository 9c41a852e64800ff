// Backend stand-in, module Find: the merchant finder: cities, their districts and the merchants'
// categories, ads, and the merchants found by place, category, distance or name, sorted, and
// charted by their fans or stars (Store keeps what users did at them).
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Find extends Module {

	/** Find&a=hot shows the merchants within this many metres. */
	private static final long HOT_RANGE = 50000;
	/** And this many of them. */
	private static final int HOT_COUNT = 10;

	Find(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		Store store = mBackend.module(Store.class);
		if (a.equals("city")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> c : mBackend.data("city")) {
				Map<String, Object> city = new LinkedHashMap<String, Object>();
				city.put("cid", c.get("cid"));
				city.put("city", c.get("city"));
				city.put("lat", Double.parseDouble(c.get("lat")));
				city.put("lng", Double.parseDouble(c.get("lng")));
				list.add(city);
			}
			r.put("list", list);
		} else if (a.equals("parameter")) {
			// the categories by merchant type (index 1: shown on the finder's home), the city's districts
			Map<String, List<Map<String, Object>>> types = new LinkedHashMap<String, List<Map<String, Object>>>();
			for (Map<String, String> c : mBackend.data("category")) {
				List<Map<String, Object>> typelist = types.get(c.get("typeid"));
				if (typelist == null) {
					typelist = new ArrayList<Map<String, Object>>();
					types.put(c.get("typeid"), typelist);
				}
				Map<String, Object> type = new LinkedHashMap<String, Object>();
				type.put("tid", c.get("tid"));
				type.put("type", c.get("type"));
				type.put("index", Integer.parseInt(c.get("index")));
				typelist.add(type);
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, List<Map<String, Object>>> e : types.entrySet()) {
				Map<String, Object> type = new LinkedHashMap<String, Object>();
				type.put("typeid", Integer.parseInt(e.getKey()));
				type.put("typelist", e.getValue());
				list.add(type);
			}
			r.put("list", list);
			List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
			for (Map<String, String> row : mBackend.rows("area", "cid", p.get("cid"))) {
				Map<String, Object> area = new LinkedHashMap<String, Object>();
				area.put("aid", row.get("aid"));
				area.put("area", row.get("area"));
				areas.add(area);
			}
			r.put("arealist", areas);
		} else if (a.equals("ad")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> row : mBackend.data("ad")) {
				Map<String, Object> ad = new LinkedHashMap<String, Object>();
				ad.put("info", row.get("info"));
				ad.put("type", Integer.parseInt(row.get("type")));
				ad.put("text", row.get("text"));
				ad.put("pic", Backend.artUrl(row.get("pic")));
				list.add(ad);
			}
			r.put("list", list);
		} else if (a.equals("store")) {
			// the map sends its centre; elsewhere the point is the device's
			if (!"1".equals(p.get("ismap")) && !Backend.isEmpty(p.get("point"))) {
				me.mPoint = p.get("point");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> m : store.merchants()) {
				if (matches(m, p, store)) {
					list.add(store.listItem(m, p.get("point")));
				}
			}
			Collections.sort(list, order(p.get("order"), store));
			Backend.page(list, p, r);
		} else if (a.equals("hot")) {
			// the merchants near the point with the most fans, then views
			if (!Backend.isEmpty(p.get("point"))) {
				me.mPoint = p.get("point");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> m : store.merchants()) {
				if (Backend.distance(p.get("point"), Store.point(m)) <= HOT_RANGE) {
					list.add(store.listItem(m, p.get("point")));
				}
			}
			Collections.sort(list, order("5", store));
			r.put("list", new ArrayList<Map<String, Object>>(list.subList(0, Math.min(HOT_COUNT, list.size()))));
		} else if (a.equals("fans") || a.equals("star")) {
			// the charts of every merchant: by fans (a row with "fans"), or by the reviews' stars
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> m : store.merchants()) {
				Map<String, Object> item = store.listItem(m, null);
				if (a.equals("fans")) {
					item.put("fans", String.valueOf(store.followers(m.get("sid")).size()));
				}
				list.add(item);
			}
			Collections.sort(list, order(a.equals("fans") ? "5" : "8", store));
			Backend.page(list, p, r);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Whether the merchant m is one Find&a=store looks for: in the city, the district (area, "0"
	 * any) or within the distance, of the type and category (sort; "0" any), named like the
	 * search, on the map's screen (between left, south-west, and right, north-east).
	 */
	private static boolean matches(Map<String, String> m, Map<String, String> p, Store store) {
		if (!any(p.get("city")) && !p.get("city").equals(m.get("cid"))) {
			return false;
		}
		if (!any(p.get("area")) && !p.get("area").equals(m.get("aid"))) {
			return false;
		}
		if (!any(p.get("distance")) && Backend.distance(p.get("point"), Store.point(m)) > Long.parseLong(p.get("distance"))) {
			return false;
		}
		if (!any(p.get("type")) && !p.get("type").equals(m.get("type"))) {
			return false;
		}
		if (!any(p.get("sort")) && !p.get("sort").equals(m.get("tid"))) {
			return false;
		}
		String search = p.get("search");
		if (!Backend.isEmpty(search) && !m.get("name").toLowerCase().contains(search.toLowerCase())
				&& !store.category(m.get("tid")).toLowerCase().contains(search.toLowerCase())) {
			return false;
		}
		if ("1".equals(p.get("ismap")) && !Backend.isEmpty(p.get("left")) && !Backend.isEmpty(p.get("right"))) {
			String[] sw = p.get("left").split(",");
			String[] ne = p.get("right").split(",");
			double lat = Double.parseDouble(m.get("lat"));
			double lng = Double.parseDouble(m.get("lng"));
			return lat >= Double.parseDouble(sw[0]) && lat <= Double.parseDouble(ne[0]) && lng >= Double.parseDouble(sw[1])
					&& lng <= Double.parseDouble(ne[1]);
		}
		return true;
	}

	/** An empty filter, or "0": any. */
	private static boolean any(String filter) {
		return Backend.isEmpty(filter) || "0".equals(filter);
	}

	/**
	 * The lists' orders: 1 bargain card, 2 offers, 3 group buys (those first), 4 distance (also the
	 * default), 5 fans, 6 price low to high, 7 high to low, 8 stars, 9 taste, 10 environment, 11
	 * service (the best first); the nearest first among equals.
	 */
	private Comparator<Map<String, Object>> order(final String order, final Store store) {
		return new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> x, Map<String, Object> y) {
				int c = 0;
				if ("1".equals(order) || "2".equals(order) || "3".equals(order)) {
					String flag = "1".equals(order) ? "card" : "2".equals(order) ? "discount" : "group";
					c = Integer.compare((Integer) y.get(flag), (Integer) x.get(flag));
				} else if ("5".equals(order)) {
					c = Integer.compare(fans(y), fans(x));
					if (c == 0) {
						c = Integer.compare(store.views((String) y.get("sid")), store.views((String) x.get("sid")));
					}
				} else if ("6".equals(order) || "7".equals(order)) {
					c = Integer.compare(Integer.parseInt((String) x.get("price")), Integer.parseInt((String) y.get("price")));
					if ("7".equals(order)) {
						c = -c;
					}
				} else if ("8".equals(order)) {
					c = Double.compare((Double) y.get("star"), (Double) x.get("star"));
				} else if ("9".equals(order) || "10".equals(order) || "11".equals(order)) {
					String key = "9".equals(order) ? "taste" : "10".equals(order) ? "environment" : "service";
					c = Double.compare(average(y, key), average(x, key));
				}
				return c != 0 ? c : Long.compare(Long.parseLong((String) x.get("distance")), Long.parseLong((String) y.get("distance")));
			}

			private int fans(Map<String, Object> item) {
				return store.followers((String) item.get("sid")).size();
			}

			private double average(Map<String, Object> item, String key) {
				List<Map<String, Object>> reviews = store.reviews((String) item.get("sid"));
				double sum = 0;
				for (Map<String, Object> c : reviews) {
					sum += (Integer) c.get(key);
				}
				return reviews.isEmpty() ? 0 : sum / reviews.size();
			}
		};
	}
}
