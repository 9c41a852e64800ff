// Backend stand-in, module Login: logging in, and new passwords by email or by the SMS code.
package com.garbenor.standin;

import java.util.Map;

class Login extends Module {

	Login(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		if (a.equals("login")) {
			String type = p.get("type");
			Backend.Person u = mBackend.findUser(type, Backend.signed(p, "loginuser"));
			if (u == null) {
				r.put("status", -1);
			} else if (("1".equals(type) || "2".equals(type)) && (u.mPassword == null || !u.mPassword.equals(p.get("password")))) {
				r.put("status", -2);
			} else {
				if (!Backend.isEmpty(p.get("phone"))) {
					u.mProfile.put("fphone", p.get("phone"));
				}
				r.put("status", 1);
				r.put("imlogin", u.mUid);
				r.put("impassword", u.mImPassword);
			}
		} else if (a.equals("emailpwd")) {
			r.put("status", mBackend.findUser("1", p.get("email")) != null ? 1 : 2);
		} else if (a.equals("phonepwd")) {
			Backend.Person u = mBackend.findUser("2", p.get("phone"));
			if (u == null) {
				r.put("status", 3);
			} else if (!mBackend.isSmsCode(p.get("phone"), p.get("code"))) {
				r.put("status", 2);
			} else {
				u.mPassword = p.get("password");
				r.put("status", 1);
			}
		} else {
			return false;
		}
		return true;
	}
}
