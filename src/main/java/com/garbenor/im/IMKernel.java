/*
 * A process-wide singleton. registerIMSystem and registerModule must come before initial, which
 * creates each module class once by reflection, in registration order. Login state (user id, login
 * info and IM system) lives here. loginUserId switches users by logging out first, so user modules
 * get onRelease and then onInitial around every change of user. logout stops the IM system service
 * and disconnects the connection set through setIMSystem.
 */
package com.garbenor.im;

import android.content.Context;
import android.content.Intent;

import com.garbenor.im.db.MessageRunners;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the IM framework: holds the IM system service class, the modules and the local
 * user. Modules registered with bUserModule are initialised at each login and released at logout;
 * the others are initialised once, in initial.
 */
public class IMKernel {

	private static IMKernel sInstance;

	private Context mContext;
	private Class<? extends XIMSystem> mIMSystemClass = XIMSystem.class;
	/**
	 * The LinkedHashMap keeps registration order, so modules are created and initialised in it.
	 * Registering a key again replaces its class but keeps its place.
	 */
	private Map<String, Class<?>> mMapKeyToModuleClass = new LinkedHashMap<String, Class<?>>();
	private Map<String, Boolean> mMapKeyToUserModule = new HashMap<String, Boolean>();
	/**
	 * Filled only by initial, so getModule returns null before it and for keys that were never
	 * registered.
	 */
	private Map<String, IMModule> mMapKeyToModule = new HashMap<String, IMModule>();
	private List<IMModule> mUserModules = new ArrayList<IMModule>();

	private IMLoginInfo mLoginInfo;
	private String mUserId;
	private XIMSystem mIMSystem;

	public static synchronized IMKernel getInstance() {
		if (sInstance == null) {
			sInstance = new IMKernel();
		}
		return sInstance;
	}

	/**
	 * The logged-in user's id, or "" before login and after logout.
	 */
	public static String getLocalUser() {
		String userId = getInstance().mUserId;
		return userId == null ? "" : userId;
	}

	public static boolean isLocalUser(String id) {
		// Always false while no user is logged in, because mUserId is then null.
		return id != null && id.equals(getInstance().mUserId);
	}

	public String getUserId() {
		return getLocalUser();
	}

	public Context getContext() {
		return mContext;
	}

	public IMLoginInfo getLoginInfo() {
		return mLoginInfo;
	}

	public void registerIMSystem(Class<? extends XIMSystem> cls) {
		mIMSystemClass = cls;
	}

	public void registerModule(String key, Class<?> cls, boolean bUserModule) {
		mMapKeyToModuleClass.put(key, cls);
		mMapKeyToUserModule.put(key, bUserModule);
	}

	public IMModule getModule(String key) {
		return mMapKeyToModule.get(key);
	}

	/**
	 * Creates the registered modules and initialises those that are not user modules; no user is
	 * logged in after it.
	 */
	public void initial(Context context) {
		mContext = context;
		mUserId = null;
		mLoginInfo = null;
		mIMSystem = null;
		MessageRunners.register();
		mMapKeyToModule.clear();
		mUserModules.clear();
		for (Map.Entry<String, Class<?>> e : mMapKeyToModuleClass.entrySet()) {
			IMModule module = createModule(e.getValue());
			mMapKeyToModule.put(e.getKey(), module);
			// This unboxing does not fail, because registerModule puts every key into both maps.
			if (mMapKeyToUserModule.get(e.getKey())) {
				mUserModules.add(module);
			} else {
				module.onInitial(this);
			}
		}
	}

	/**
	 * Makes info's user the local user and initialises the user modules; with bLogin the IM system
	 * service is started and logs in.
	 */
	public void loginUserId(IMLoginInfo info, boolean bLogin) {
		// For example, with "a" logged in, logging in "b" releases the user modules and clears
		// mUserId, so bNewUser is true and they are initialised again for "b". Logging in "a"
		// again only replaces the login info.
		if (mUserId != null && !mUserId.equals(info.getUser())) {
			logout();
		}
		boolean bNewUser = mUserId == null;
		mLoginInfo = info;
		mUserId = info.getUser();
		if (bNewUser) {
			for (IMModule module : mUserModules) {
				module.onInitial(this);
			}
		}
		if (bLogin) {
			Intent intent = new Intent(mContext, mIMSystemClass);
			intent.putExtra("login", true);
			// If the service is already running, Android delivers this intent to it as a new start
			// command.
			mContext.startService(intent);
		}
	}

	public void logout() {
		if (mIMSystem != null) {
			mIMSystem.disconnect();
			mIMSystem = null;
		}
		if (mContext != null) {
			// Runs even when no user is logged in; stopping a service that is not running does
			// nothing.
			mContext.stopService(new Intent(mContext, mIMSystemClass));
		}
		// This check stops a second logout from releasing the user modules again.
		if (mUserId != null) {
			for (IMModule module : mUserModules) {
				module.onRelease();
			}
		}
		mUserId = null;
		mLoginInfo = null;
	}

	void setIMSystem(XIMSystem system) {
		mIMSystem = system;
	}

	XIMSystem getIMSystem() {
		return mIMSystem;
	}

	private IMModule createModule(Class<?> cls) {
		try {
			Constructor<?> c = cls.getDeclaredConstructor();
			// setAccessible allows protected or private no-arg constructors, such as
			// RecentChatManager's protected one. Any failure, including a missing constructor or a
			// class that is not an IMModule, becomes a RuntimeException naming the class.
			c.setAccessible(true);
			return (IMModule) c.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create IM module " + cls.getName(), e);
		}
	}
}
