// Stand-in for ShareSDK (a share and sign-in service, not rebuilt):
// one share/sign-in platform. It signs in with the user its PlatformDb holds: authorize and
// showUser report that user through the listener (onComplete), or onError when none is stored;
// share reports onComplete once signed in, else onError. The listener is called on the calling
// thread, before the call returns.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 2;
	public static final int ACTION_SHARE = 3;

	/** What a share sends; each platform's ShareParams adds its own fields. */
	public static class ShareParams {
		public String text;
		public String imageUrl;
	}

	private final Context mContext;
	private final String mName;
	private final PlatformDb mDb;
	private PlatformActionListener mListener;

	protected Platform(Context context, String name) {
		mContext = context;
		mName = name;
		mDb = new PlatformDb(context, name);
	}

	public Context getContext() {
		return mContext;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** Signed in with a stored user. */
	public boolean isValid() {
		return mDb.hasUser() && mDb.isAuthorized();
	}

	/**
	 * Unlike ShareSDK, which shows an authorization page or the platform's client app, this signs
	 * in with no step by the user.
	 */
	public void authorize() {
		if (signIn(ACTION_AUTHORIZING)) {
			complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	/** Reports the stored user's fields (user is null: the signed-in user), signing in first. */
	public void showUser(String user) {
		if (signIn(ACTION_USER_INFOR)) {
			complete(ACTION_USER_INFOR, mDb.getUser());
		}
	}

	/** Signs out; the stored user stays for the next sign-in. */
	public void removeAccount() {
		// Unlike ShareSDK, whose removeAccount clears the platform's stored token and user, this
		// only drops the authorized flag.
		mDb.setAuthorized(false);
	}

	public void share(ShareParams params) {
		if (!isValid()) {
			error(ACTION_SHARE, new IllegalStateException(mName + ": not signed in"));
			return;
		}
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	private boolean signIn(int action) {
		if (!mDb.hasUser()) {
			error(action, new IllegalStateException(mName + ": no user stored in sharesdk_" + mName));
			return false;
		}
		mDb.setAuthorized(true);
		return true;
	}

	protected void complete(int action, HashMap<String, Object> res) {
		if (mListener != null) {
			mListener.onComplete(this, action, res);
		}
	}

	protected void error(int action, Throwable t) {
		if (mListener != null) {
			mListener.onError(this, action, t);
		}
	}

	@Override
	public String toString() {
		return mName;
	}
}
