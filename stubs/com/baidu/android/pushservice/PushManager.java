// Stand-in for the Baidu push SDK (a push service, not rebuilt; no network): startWork binds the
// app under this install's channel id (made once and kept in SharedPreferences "baidu_push") and
// answers at once with the bind broadcast that the app's receiver reads (action ...action.RECEIVE,
// method "method_bind", error_msg 0, content {"response_params":{"user_id":ID}}); stopWork unbinds
// it. pushMessage is the service's other side, as the app's server (the backend stand-in's relay,
// in this JVM) uses it: the message goes to the app bound under the channel id as the broadcast
// ...action.MESSAGE carrying it under "message_string".
package com.baidu.android.pushservice;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

public class PushManager {

	/** The apps bound, by channel id. */
	private static final Map<String, Context> sBound = new HashMap<String, Context>();

	public static void startWork(Context context, int loginType, String apiKey) {
		String userId = channelId(context);
		synchronized (sBound) {
			sBound.put(userId, context.getApplicationContext());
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

	/** No message reaches the app any more. */
	public static void stopWork(Context context) {
		synchronized (sBound) {
			sBound.remove(channelId(context));
		}
	}

	/**
	 * Sends the message to the app bound under the channel id, on its main thread; nothing when
	 * none is bound.
	 */
	public static void pushMessage(String channelId, String message) {
		final Context app;
		synchronized (sBound) {
			app = sBound.get(channelId);
		}
		if (app == null) {
			return;
		}
		final Intent intent = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		intent.setPackage(app.getPackageName());
		intent.putExtra("message_string", message);
		new Handler(app.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				app.sendBroadcast(intent);
			}
		});
	}

	private static String channelId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE);
		String userId = sp.getString("user_id", null);
		if (userId == null) {
			userId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("user_id", userId).commit();
		}
		return userId;
	}
}
