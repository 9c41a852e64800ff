// Backend stand-in, module Set: the user's settings and account bindings, feedback, and what the
// data file holds of help pages, the newest version and the recommended apps; the FAQ and the help
// pages are HTML pages that a WebView or a browser loads with a plain GET.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Set extends Module {

	/** Each user's settings by uid, under the keys that Set&a=getpush, getchat, getprivacy answer. */
	private final Map<String, Map<String, Object>> mSettings = new HashMap<String, Map<String, Object>>();
	/** The feedback sent (Set&a=sentquestion): uid, time and the fields sent. */
	private final List<Map<String, Object>> mQuestions = new ArrayList<Map<String, Object>>();

	Set(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		if (a.equals("checknew")) {
			// status 1 when the data file's version is newer than the one the app sends (ver)
			Map<String, String> v = mBackend.data("version").get(0);
			if (newer(v.get("version"), Backend.valueOf(p.get("ver")))) {
				r.put("status", 1);
				r.putAll(v);
				r.put("time", Long.parseLong(v.get("time")));
			} else {
				r.put("status", 0);
			}
			return true;
		} else if (a.equals("helpurl")) {
			Map<String, String> row = mBackend.row("help", "type", p.get("type"));
			if (row == null) {
				throw new Refusal("no help page of type " + p.get("type"));
			}
			r.put("url", row.get("url"));
			return true;
		} else if (a.equals("app")) {
			List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
			for (Map<String, String> row : mBackend.data("app")) {
				Map<String, Object> app = new LinkedHashMap<String, Object>(row);
				app.put("pic", Backend.artUrl(row.get("pic")));
				apps.add(app);
			}
			Backend.pageByNum(apps, p, r);
			return true;
		}
		Backend.Person u = mBackend.currentUser(p);
		Map<String, Object> settings = settings(u);
		if (a.equals("getpush")) {
			copy(settings, r, "chat", "friend", "share");
		} else if (a.equals("setpush")) {
			putInts(p, settings, "chat", "friend", "share");
		} else if (a.equals("getchat")) {
			copy(settings, r, "open", "starttime", "endtime", "disturb");
		} else if (a.equals("setchat")) {
			if (!Backend.isEmpty(p.get("opentime"))) {
				settings.put("open", Integer.parseInt(p.get("opentime")));
			}
			putInts(p, settings, "starttime", "endtime", "disturb");
		} else if (a.equals("getprivacy")) {
			copy(settings, r, "privacy", "phone");
		} else if (a.equals("setprivacy")) {
			putInts(p, settings, "privacy");
			Backend.putIfSent(p, "phone", settings, "phone");
		} else if (a.equals("setdefault")) {
			mSettings.remove(u.mUid);
		} else if (a.equals("sentquestion")) {
			Map<String, Object> question = new LinkedHashMap<String, Object>();
			question.put("uid", u.mUid);
			question.put("time", System.currentTimeMillis() / 1000);
			for (String key : new String[] { "ftype", "ftext", "fdevice", "fsystem", "fversion" }) {
				question.put(key, Backend.valueOf(p.get(key)));
			}
			mQuestions.add(question);
		} else if (a.equals("editpwd")) {
			if (u.mPassword != null && u.mPassword.equals(p.get("old"))) {
				u.mPassword = p.get("new");
				r.put("status", 1);
			} else {
				r.put("status", 2);
			}
		} else if (a.equals("getbind")) {
			r.put("phone", Backend.valueOf(u.mLogins.get("2")));
			r.put("email", Backend.valueOf(u.mLogins.get("1")));
			Object weibo = u.mProfile.get("fweiboname");
			r.put("weibo", Backend.valueOf(weibo != null ? weibo.toString() : u.mLogins.get("3")));
			r.put("qq", Backend.valueOf(u.mQQName != null ? u.mQQName : u.mLogins.get("4")));
		} else if (a.equals("bindphone")) {
			String phone = Backend.signed(p, "phone");
			Backend.Person other = mBackend.findUser("2", phone);
			if (!mBackend.isSmsCode(phone, p.get("code"))) {
				r.put("status", 2);
			} else if (other != null && other != u) {
				r.put("status", 3);
			} else {
				u.mLogins.put("2", phone);
				if (u.mPassword == null) {
					u.mPassword = p.get("password");
				}
				r.put("status", 1);
			}
		} else if (a.equals("bindemail")) {
			Backend.Person other = mBackend.findUser("1", Backend.signed(p, "email"));
			if (other != null && other != u) {
				r.put("status", 2);
			} else if (u.mPassword != null && !u.mPassword.equals(p.get("password"))) {
				r.put("status", 3);
			} else {
				u.mLogins.put("1", Backend.signed(p, "email"));
				u.mPassword = p.get("password");
				r.put("status", 1);
			}
		} else if (a.equals("setbind")) {
			String type = "2".equals(p.get("type")) ? "4" : "3";
			String id = Backend.signed(p, "id");
			Backend.Person other = mBackend.findUser(type, id);
			if (other != null && other != u) {
				r.put("status", 2);
			} else {
				u.mLogins.put(type, id);
				if (type.equals("4")) {
					if (!Backend.isEmpty(p.get("qqname"))) {
						u.mQQName = p.get("qqname");
					}
				} else {
					Backend.putIfSent(p, "name", u.mProfile, "fweiboname");
					Backend.putIfSent(p, "sign", u.mProfile, "fweibosign");
					Backend.putIfSent(p, "url", u.mProfile, "fweibourl");
				}
				r.put("status", 1);
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	String page(String a, Map<String, String> p) {
		StringBuilder sb = new StringBuilder();
		if (a.equals("help")) {
			sb.append("<h1>FAQ</h1>");
			for (Map<String, String> row : mBackend.data("faq")) {
				sb.append("<h3>").append(Relay.escape(row.get("question"))).append("</h3><p>")
						.append(Relay.escape(row.get("answer"))).append("</p>");
			}
		} else if (a.equals("page")) {
			for (Map<String, String> row : mBackend.rows("page", "name", p.get("name"))) {
				sb.append("<h1>").append(Relay.escape(row.get("title"))).append("</h1><p>")
						.append(Relay.escape(row.get("text"))).append("</p>");
			}
		}
		return sb.length() == 0 ? null : "<html><body>" + sb + "</body></html>";
	}

	/**
	 * Takes from u's home page (User&a=index), as me sees it, what u hid: the position unless u
	 * shows it to everyone (privacy 1) or to the users u follows (2) and follows me; the phone model.
	 */
	void hide(Backend.Person u, Backend.Person me, Map<String, Object> r) {
		Map<String, Object> settings = settings(u);
		int privacy = (Integer) settings.get("privacy");
		boolean point = privacy == 1 || privacy == 2 && u.mFollows.containsKey(me.mUid);
		boolean phone = "1".equals(settings.get("phone"));
		r.put("fshowpoint", point);
		r.put("fshowphone", phone);
		if (u != me) {
			if (!point) {
				r.remove("fpoint");
			}
			if (!phone) {
				r.remove("fphone");
			}
		}
	}

	/**
	 * Whether u takes me's chats now (User&a=index "ischat", and Chat&a=user): always, but in u's quiet hours (when
	 * on) only from those u lets disturb: disturb 2 everyone, 1 the users u follows, 0 nobody.
	 */
	boolean accepts(Backend.Person u, Backend.Person me) {
		Map<String, Object> settings = settings(u);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int start = (Integer) settings.get("starttime");
		int end = (Integer) settings.get("endtime");
		boolean quiet = (Integer) settings.get("open") == 1 && (start <= end ? hour >= start && hour < end : hour >= start || hour < end);
		int disturb = (Integer) settings.get("disturb");
		return !quiet || disturb == 2 || disturb == 1 && u.mFollows.containsKey(me.mUid);
	}

	/**
	 * u's settings; a new user's (and those Set&a=setdefault puts back): every push on, no quiet
	 * hours (22:00 to 7:00 once on), disturb 2, the position shown to the users u follows, the
	 * phone model shown.
	 */
	private Map<String, Object> settings(Backend.Person u) {
		Map<String, Object> settings = mSettings.get(u.mUid);
		if (settings == null) {
			settings = new HashMap<String, Object>();
			settings.put("chat", 1);
			settings.put("friend", 1);
			settings.put("share", 1);
			settings.put("open", 0);
			settings.put("starttime", 22);
			settings.put("endtime", 7);
			settings.put("disturb", 2);
			settings.put("privacy", 2);
			settings.put("phone", "1");
			mSettings.put(u.mUid, settings);
		}
		return settings;
	}

	private static void copy(Map<String, Object> from, Map<String, Object> to, String... keys) {
		for (String key : keys) {
			to.put(key, from.get(key));
		}
	}

	private static void putInts(Map<String, String> p, Map<String, Object> to, String... keys) {
		for (String key : keys) {
			if (!Backend.isEmpty(p.get(key))) {
				to.put(key, Integer.parseInt(p.get(key)));
			}
		}
	}

	/**
	 * Whether the dotted version a is newer than b ("1.10" is newer than "1.9").
	 */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? Integer.parseInt(x[i]) : 0;
			int n = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (m != n) {
				return m > n;
			}
		}
		return false;
	}
}
