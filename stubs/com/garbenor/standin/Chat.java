// Backend stand-in, module Chat: what the chat screens ask of the server.
package com.garbenor.standin;

import java.util.Map;

class Chat extends Module {

	Chat(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		if (a.equals("userinfo")) {
			Backend.Person u = mBackend.userOrCurrent(p);
			r.put("name", Backend.valueOf((String) u.mProfile.get("name")));
			r.put("pic", Backend.valueOf((String) u.mProfile.get("avatar")));
		} else if (a.equals("inblack")) {
			mBackend.currentUser(p).mBlack.put(mBackend.user(p.get("uid")).mUid, System.currentTimeMillis() / 1000);
		} else {
			return false;
		}
		return true;
	}
}
