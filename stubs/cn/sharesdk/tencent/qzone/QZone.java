// Stand-in for ShareSDK (a share and sign-in service, not rebuilt):
// the QZone platform.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public static class ShareParams extends Platform.ShareParams {
		public String title;
		public String titleUrl;
		public String site;
		public String siteUrl;
		public String comment;
	}

	public QZone(Context context) {
		super(context, NAME);
	}
}
