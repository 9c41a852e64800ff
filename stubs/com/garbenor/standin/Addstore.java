// Backend stand-in, module Addstore: merchants that users contribute. An entry sent waits for the
// server's operators; their approval is Backend.passMerchant (a run or test calls it), after which
// the entry is a merchant (mPassed; Store and Find answer it through merchants()) and earns its
// contributor the data file's [addstore] reward in points. The merchant types' categories are
// [classify].
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Addstore extends Module {

	/**
	 * Entries sent, oldest first: sid, uid, name, type (1-6), classify (the category's cid) and
	 * classifyname, otherclass, sort (name@price@full price[@picture]#!#...), phone, area, point
	 * ("lat,lng"), city, nearby, time (business hours), info, media (the photos and videos: media,
	 * sort, name, price, star, pic, video), pic (the first photo), submitted (s), status (1 checking).
	 */
	private final List<Map<String, Object>> mEntries = new ArrayList<Map<String, Object>>();
	/**
	 * The passed entries, the merchants they are now, in the order passed: the entry's values with
	 * price (the first price entry's, or ""), score (the reward) and passed (s).
	 */
	final List<Map<String, Object>> mPassed = new ArrayList<Map<String, Object>>();
	private int mNextSid = 9001;

	Addstore(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		if (a.equals("classify")) {
			Map<String, List<Map<String, Object>>> types = new LinkedHashMap<String, List<Map<String, Object>>>();
			for (Map<String, String> c : mBackend.data("classify")) {
				if (!types.containsKey(c.get("type"))) {
					types.put(c.get("type"), new ArrayList<Map<String, Object>>());
				}
				Map<String, Object> sort = new LinkedHashMap<String, Object>();
				sort.put("cid", c.get("cid"));
				sort.put("name", c.get("name"));
				types.get(c.get("type")).add(sort);
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, List<Map<String, Object>>> e : types.entrySet()) {
				Map<String, Object> type = new LinkedHashMap<String, Object>();
				type.put("type", e.getKey());
				type.put("sort", e.getValue());
				list.add(type);
			}
			r.put("list", list);
		} else if (a.equals("addstore")) {
			r.put("sid", add(me, p));
		} else if (a.equals("submitted")) {
			// The user's entries still waiting, the latest first.
			List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : mEntries) {
				if (e.get("uid").equals(me.mUid) && !mPassed.contains(e)) {
					Map<String, Object> entry = new LinkedHashMap<String, Object>();
					entry.put("name", e.get("name"));
					entry.put("pic", e.get("pic"));
					entry.put("classify", e.get("classifyname"));
					entry.put("time", e.get("submitted"));
					entry.put("status", e.get("status"));
					entries.add(0, entry);
				}
			}
			Backend.page(entries, p, r);
		} else if (a.equals("pass")) {
			// The user's entries passed, the latest first.
			List<Map<String, Object>> merchants = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : mPassed) {
				if (e.get("uid").equals(me.mUid)) {
					Map<String, Object> merchant = new LinkedHashMap<String, Object>();
					merchant.put("sid", e.get("sid"));
					merchant.put("name", e.get("name"));
					merchant.put("classify", e.get("classifyname"));
					merchant.put("circlename", e.get("nearby"));
					merchant.put("time", e.get("passed"));
					merchant.put("pic", e.get("pic"));
					merchant.put("score", e.get("score"));
					merchants.add(0, merchant);
				}
			}
			Backend.page(merchants, p, r);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Keeps the entry sent; returns its sid.
	 */
	private String add(Backend.Person me, Map<String, String> p) throws Refusal {
		if (Backend.isEmpty(p.get("name")) || Backend.isEmpty(p.get("type"))) {
			throw new Refusal("no name or type");
		}
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("sid", String.valueOf(mNextSid++));
		e.put("uid", me.mUid);
		for (String key : new String[] { "name", "type", "classify", "otherclass", "sort", "phone", "area", "city",
				"nearby", "time", "info" }) {
			e.put(key, Backend.valueOf(p.get(key)));
		}
		e.put("classifyname", "");
		for (Map<String, String> c : mBackend.data("classify")) {
			if (c.get("type").equals(p.get("type")) && c.get("cid").equals(p.get("classify"))) {
				e.put("classifyname", c.get("name"));
			}
		}
		e.put("point", Backend.isEmpty(p.get("point")) ? "" : Backend.signed(p, "point"));
		// media is a JSON array of objects of strings.
		List<Map<String, Object>> media = new ArrayList<Map<String, Object>>();
		Matcher object = Pattern.compile("\\{([^}]*)\\}").matcher(Backend.valueOf(p.get("media")));
		while (object.find()) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			Matcher pair = Pattern.compile("\"(\\w+)\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(object.group(1));
			while (pair.find()) {
				item.put(pair.group(1), pair.group(2).replaceAll("\\\\(.)", "$1"));
			}
			media.add(item);
		}
		e.put("media", media);
		e.put("pic", media.isEmpty() ? "" : media.get(0).get("pic"));
		e.put("submitted", System.currentTimeMillis() / 1000);
		e.put("status", "1");
		mEntries.add(e);
		return (String) e.get("sid");
	}

	/**
	 * The passed entries as rows of the data file's [merchant], which Store and Find answer beside
	 * the operators' own: the city named, the district the address names, the place, type and
	 * category, the first price (0 when none), the first photo (a URL) and the entry's texts.
	 */
	List<Map<String, String>> merchants() {
		List<Map<String, String>> merchants = new ArrayList<Map<String, String>>();
		for (Map<String, Object> e : mPassed) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("sid", (String) e.get("sid"));
			m.put("cid", "");
			for (Map<String, String> c : mBackend.data("city")) {
				if (((String) e.get("city")).startsWith(c.get("city"))) {
					m.put("cid", c.get("cid"));
				}
			}
			m.put("aid", "");
			for (Map<String, String> area : mBackend.data("area")) {
				if (area.get("cid").equals(m.get("cid")) && ((String) e.get("area")).contains(area.get("area"))) {
					m.put("aid", area.get("aid"));
				}
			}
			m.put("type", (String) e.get("type"));
			m.put("tid", (String) e.get("classify"));
			m.put("name", (String) e.get("name"));
			m.put("pic", (String) e.get("pic"));
			String[] ll = ((String) e.get("point")).split(",");
			m.put("lat", ll[0]);
			m.put("lng", ll.length > 1 ? ll[1] : "");
			m.put("price", Backend.isEmpty((String) e.get("price")) ? "0" : (String) e.get("price"));
			m.put("phone", (String) e.get("phone"));
			m.put("address", (String) e.get("area"));
			m.put("nearby", (String) e.get("nearby"));
			m.put("opentime", (String) e.get("time"));
			m.put("card", "0");
			m.put("auth", "0");
			m.put("text", "");
			m.put("info", (String) e.get("info"));
			m.put("ad", "");
			m.put("sound", "");
			merchants.add(m);
		}
		return merchants;
	}

	/**
	 * The operators pass the waiting entry called name: it becomes a merchant and its contributor
	 * earns the reward. False if no entry of that name waits.
	 */
	boolean pass(String name) throws Refusal {
		for (Map<String, Object> e : mEntries) {
			if (e.get("name").equals(name) && !mPassed.contains(e)) {
				int reward = Integer.parseInt(mBackend.data("addstore").get(0).get("reward"));
				String sort = (String) e.get("sort");
				e.put("price", sort.length() == 0 ? "" : sort.split("#!#")[0].split("@")[1]);
				e.put("score", String.valueOf(reward));
				e.put("passed", System.currentTimeMillis() / 1000);
				mPassed.add(e);
				Backend.changeScore(mBackend.user((String) e.get("uid")), reward, "8");
				return true;
			}
		}
		return false;
	}
}
