// Stand-in for the Baidu push SDK (a push service, not rebuilt; no network): startWork answers at
// once with the bind broadcast that the app's receiver reads (action ...action.RECEIVE, method
// "method_bind", error_msg 0, content {"response_params":{"user_id":ID}}), ID being this install's
// channel id, made once and kept in SharedPreferences "baidu_push". No message ever arrives.
package com.baidu.android.pushservice;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE);
		String userId = sp.getString("user_id", null);
		if (userId == null) {
			userId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("user_id", userId).commit();
		}
		String content;
		try {
			content = new JSONObject().put("response_params", new JSONObject().put("user_id", userId)).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
	}

	/** Nothing runs after startWork's broadcast, so there is nothing to stop. */
	public static void stopWork(Context context) {
	}
}
