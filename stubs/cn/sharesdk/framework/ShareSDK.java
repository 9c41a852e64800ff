// Stand-in for ShareSDK (a share and sign-in service, not rebuilt):
// hands out one Platform per name and application.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

public class ShareSDK {
	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

	/** Nothing to set up in this stand-in. */
	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform p = sPlatforms.get(name);
		Context app = context.getApplicationContext();
		if (p == null || p.getContext() != app) {
			if (SinaWeibo.NAME.equals(name)) {
				p = new SinaWeibo(app);
			} else if (QZone.NAME.equals(name)) {
				p = new QZone(app);
			} else if (TencentWeibo.NAME.equals(name)) {
				p = new TencentWeibo(app);
			} else if (ShortMessage.NAME.equals(name)) {
				p = new ShortMessage(app);
			} else {
				return null;
			}
			sPlatforms.put(name, p);
		}
		return p;
	}
}
