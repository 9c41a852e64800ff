// Stand-in for ShareSDK (a share and sign-in service, not rebuilt):
// the SMS platform: share opens the phone's messaging app with the text and reports completion.
// It needs no sign-in.
package cn.sharesdk.system.text;

import java.util.HashMap;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {
	public static final String NAME = "ShortMessage";

	public static class ShareParams extends Platform.ShareParams {
		public String address;
	}

	public ShortMessage(Context context) {
		super(context, NAME);
	}

	@Override
	public void share(Platform.ShareParams params) {
		String address = params instanceof ShareParams ? ((ShareParams) params).address : null;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (address == null ? "" : address)));
		intent.putExtra("sms_body", params.text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			getContext().startActivity(intent);
		} catch (Exception e) {
			error(ACTION_SHARE, e);
			return;
		}
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}
}
