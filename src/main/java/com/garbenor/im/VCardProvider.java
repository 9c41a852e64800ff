/*
 * Cards live in a concurrent in-memory map. On a miss the lookup tries loadVCardFromDB, which
 * finds nothing in this class, and then pushes an IM_LoadVCard event, at most one running per user
 * id. The module listens for that event's end. On success it stores the returned card in memory
 * and in the shared XDB, and redraws every image view whose latest bound user matches.
 */
package com.garbenor.im;

import android.text.TextUtils;
import android.widget.ImageView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.db.XDB;
import com.garbenor.xiangyu.R;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users' cards (name and avatar URL), looked up in memory, then in the database, then on the
 * network. Image views shown with setAvatar are refreshed when their user's card arrives.
 */
public class VCardProvider extends IMModule implements EventManager.OnEventListener {

	/**
	 * Weak keys let a view dropped by its screen be collected. Each view maps to the last user set
	 * on it, so after setAvatar(v, "a") and then setAvatar(v, "b"), a card arriving for "a" leaves
	 * v alone.
	 */
	protected Map<ImageView, String> mMapImageViewToId = new WeakHashMap<ImageView, String>();
	protected Map<String, PicUrlObject> mMapIdToVCard = new ConcurrentHashMap<String, PicUrlObject>();

	public static VCardProvider getInstance() {
		return (VCardProvider) IMKernel.getInstance().getModule(VCardProvider.class.getName());
	}

	protected VCardProvider() {
	}

	@Override
	protected void onInitial(IMKernel kernel) {
		super.onInitial(kernel);
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_LoadVCard, this, false);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		AndroidEventManager.getInstance().removeEventListener(EventCode.IM_LoadVCard, this);
	}

	public void setAvatar(ImageView iv, String userId) {
		setAvatar(iv, userId, false);
	}

	public void setAvatar(ImageView iv, String userId, boolean bUpdate) {
		mMapImageViewToId.put(iv, userId);
		PicUrlObject vcard = loadVCard(userId, bUpdate);
		// Without a card the URL is null and the default avatar stays, until onLoadVCardSuccess
		// shows the card's picture.
		XApplication.setBitmapEx(iv, vcard == null ? null : vcard.getPicUrl(), R.drawable.avatar_default_130);
	}

	/**
	 * The user's name as far as it is known, else "".
	 */
	public String getCacheName(String userId) {
		PicUrlObject vcard = loadVCard(userId, false);
		// This may start a network request; once the card is in memory, a later call returns the
		// name.
		return vcard == null || vcard.getName() == null ? "" : vcard.getName();
	}

	/**
	 * The card in memory or in the database; with bUpdate, or when there is none, it is also
	 * requested from the network.
	 */
	public PicUrlObject loadVCard(String userId, boolean bUpdate) {
		// A null or empty id returns null and requests nothing.
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		PicUrlObject vcard = mMapIdToVCard.get(userId);
		if (vcard == null) {
			vcard = loadVCardFromDB(userId);
			if (vcard != null) {
				mMapIdToVCard.put(userId, vcard);
			}
		}
		// With bUpdate, a cached card is still returned at once while a fresh one is requested.
		if (vcard == null || bUpdate) {
			loadVCardFromNet(userId);
		}
		return vcard;
	}

	protected PicUrlObject loadVCardFromDB(String userId) {
		return null;
	}

	protected void loadVCardFromNet(String userId) {
		// isEventRunning is checked with the user id, so only one request per user is in flight,
		// and calls made while it runs push nothing.
		if (!AndroidEventManager.getInstance().isEventRunning(EventCode.IM_LoadVCard, userId)) {
			AndroidEventManager.getInstance().pushEvent(EventCode.IM_LoadVCard, userId);
		}
	}

	/**
	 * Keeps the card (in memory and in the shared database) and shows it in the views bound to
	 * userId.
	 */
	protected void onLoadVCardSuccess(String userId, PicUrlObject vcard) {
		mMapIdToVCard.put(userId, vcard);
		XDB.getInstance().updateOrInsert(vcard, false);
		for (Map.Entry<ImageView, String> e : mMapImageViewToId.entrySet()) {
			if (userId.equals(e.getValue())) {
				XApplication.setBitmapEx(e.getKey(), vcard.getPicUrl(), R.drawable.avatar_default_130);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Other event codes and failed loads are ignored, so the views keep what they show, and
		// since the event is no longer running, a later loadVCard can ask again.
		if (event.getEventCode() == EventCode.IM_LoadVCard && event.isSuccess()) {
			// The user id is taken from the returned card's getId, not from the event's parameter.
			Object obj = event.getReturnParamAtIndex(0);
			if (obj instanceof PicUrlObject) {
				PicUrlObject vcard = (PicUrlObject) obj;
				onLoadVCardSuccess(vcard.getId(), vcard);
			}
		}
	}
}
