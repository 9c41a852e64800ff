// Backend stand-in, module Set: the user's settings and account bindings.
package com.garbenor.standin;

import java.util.Map;

class Set extends Module {

	Set(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person u = mBackend.currentUser(p);
		if (a.equals("editpwd")) {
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
}
