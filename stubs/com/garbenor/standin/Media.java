// Backend stand-in, module Media: photos and videos of merchants: uploads (the files went up
// through Postfile first), the names of a merchant's albums, reports. Store keeps the photos.
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Media extends Module {

	Media(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		Store store = mBackend.module(Store.class);
		if (a.equals("upload")) {
			store.upload(me, p.get("sid"), p);
		} else if (a.equals("getname")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String name : store.albumNames(p.get("sid"), p.get("typeid"))) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("name", name);
				list.add(item);
			}
			r.put("list", list);
		} else if (a.equals("report")) {
			if (store.findPhoto(p.get("pid")) == null) {
				throw new Refusal("no such photo");
			}
			Map<String, Object> report = new LinkedHashMap<String, Object>();
			report.put("pid", p.get("pid"));
			report.put("uid", me.mUid);
			report.put("time", System.currentTimeMillis() / 1000);
			store.mReports.add(report);
		} else {
			return false;
		}
		return true;
	}
}
