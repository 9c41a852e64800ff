// Stand-in for ShareSDK (a share and sign-in service, not rebuilt):
// a platform's stored user, kept in the SharedPreferences file "sharesdk_" + the platform's NAME:
// "userId", "token" and the profile fields the app reads ("nickname"; for SinaWeibo "name",
// "description", "profile_url"), all strings. Nothing here writes them: a sign-in stand-in reports
// the user stored there (put by a test or a run's setup) and invents none. The key "authorized"
// (boolean) tells whether the app signed in, by authorize or showUser, since the last removeAccount.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PlatformDb {
	static final String KEY_AUTHORIZED = "authorized";
	private final SharedPreferences mPrefs;

	PlatformDb(Context context, String platformName) {
		mPrefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		Object value = mPrefs.getAll().get(key);
		return value == null ? null : value.toString();
	}

	public String getUserId() {
		return mPrefs.getString("userId", null);
	}

	public String getToken() {
		return mPrefs.getString("token", null);
	}

	boolean hasUser() {
		return !TextUtils.isEmpty(getUserId());
	}

	boolean isAuthorized() {
		return mPrefs.getBoolean(KEY_AUTHORIZED, false);
	}

	void setAuthorized(boolean authorized) {
		mPrefs.edit().putBoolean(KEY_AUTHORIZED, authorized).commit();
	}

	/** The stored user's fields, as showUser reports them. */
	HashMap<String, Object> getUser() {
		HashMap<String, Object> user = new HashMap<String, Object>();
		for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
			if (!KEY_AUTHORIZED.equals(e.getKey())) {
				user.put(e.getKey(), e.getValue());
			}
		}
		return user;
	}
}
