// Backend stand-in, module Register: registration by email, phone (with the code "sent by SMS")
// or a third-party account.
package com.garbenor.standin;

import java.util.Calendar;
import java.util.Map;

class Register extends Module {

	Register(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		if (a.equals("check")) {
			r.put("status", mBackend.findUser(p.get("type"), Backend.signed(p, "loginuser")) != null ? -1 : 1);
		} else if (a.equals("sendcode")) {
			mBackend.sendSmsCode(Backend.signed(p, "phone"));
		} else if (a.equals("checkcode")) {
			r.put("status", mBackend.isSmsCode(Backend.signed(p, "phone"), p.get("code")) ? 1 : 0);
		} else if (a.equals("register")) {
			register(p, r);
		} else {
			return false;
		}
		return true;
	}

	private void register(Map<String, String> p, Map<String, Object> r) throws Refusal {
		String type = p.get("type");
		String login = Backend.signed(p, "loginuser");
		if (mBackend.findUser(type, login) != null) {
			r.put("status", -1);
			return;
		}
		if ("2".equals(type) && !mBackend.isSmsCode(login, p.get("code"))) {
			r.put("status", 0);
			return;
		}
		Backend.Person u = mBackend.newUser();
		u.mLogins.put(type, login);
		u.mPassword = p.get("password");
		u.mQQName = p.get("qqname");
		Backend.putIfSent(p, "name", u.mProfile, "name");
		Backend.putIfSent(p, "sex", u.mProfile, "sex");
		Backend.putIfSent(p, "pic", u.mProfile, "avatar");
		Backend.putIfSent(p, "purpose", u.mProfile, "fpurpose");
		Backend.putIfSent(p, "weiboname", u.mProfile, "fweiboname");
		Backend.putIfSent(p, "weibosign", u.mProfile, "fweibosign");
		Backend.putIfSent(p, "url", u.mProfile, "fweibourl");
		Backend.putIfSent(p, "phone", u.mProfile, "fphone");
		String birthday = p.get("birthday");
		if (!Backend.isEmpty(birthday)) {
			String[] ymd = birthday.split("-");
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Integer.parseInt(ymd[0].trim()), Integer.parseInt(ymd[1].trim()) - 1, Integer.parseInt(ymd[2].trim()));
			u.mProfile.put("birthday", c.getTimeInMillis() / 1000);
		}
		r.put("status", 1);
		r.put("imlogin", u.mUid);
		r.put("impassword", u.mImPassword);
	}
}
