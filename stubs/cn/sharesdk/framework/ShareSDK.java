// Stand-in for ShareSDK (a share and sign-in service, not rebuilt):
// hands out a Platform by name, a new one at each call, on the calling app's own stored user (its
// PlatformDb), so that each app started reads its own.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

public class ShareSDK {

	/** Nothing to set up in this stand-in. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		Context app = context.getApplicationContext();
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(app);
		} else if (QZone.NAME.equals(name)) {
			return new QZone(app);
		} else if (TencentWeibo.NAME.equals(name)) {
			return new TencentWeibo(app);
		} else if (ShortMessage.NAME.equals(name)) {
			return new ShortMessage(app);
		}
		return null;
	}
}
